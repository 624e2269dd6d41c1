/*
 * Resolves message keys to formatted text from locale property files, looked up first in the
 * config directory, then on the classpath, then in en_US. The static initializer loads the en_US
 * table into messages. getForPlayer turns the player's client language into a Locale, loads that
 * table once per locale name into the cache, and falls back key by key to en_US and then to the
 * key itself. extractDefaultLocales copies the bundled files into the config directory so they can
 * be edited; calling init afterwards reloads en_US and empties the cache, so later lookups read
 * the files again.
 */
package org.obtatra.rs_economy;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

public class Localization {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String EXTERNAL_DIR = "rs_economy/locales";
    private static final List<String> BUNDLED_LOCALES = List.of(
            "locale_en_US.properties",
            "locale_de_DE.properties",
            "locale_fr_FR.properties",
            "locale_es_ES.properties",
            "locale_pt_BR.properties",
            "locale_it_IT.properties",
            "locale_nl_NL.properties"
    );

    private static Properties messages;
    /**
     * Keyed by Locale.toString(), such as "de_DE"; a missing non-English locale is stored as the
     * en_US table that loadProperties returned for it.
     */
    private static final Map<String, Properties> localeCache = new HashMap<>();

    static {
        init();
    }

    public static void init() {
        messages = loadProperties(Locale.of("en", "US"));
        // Clearing the cache makes each locale file load again on its next lookup.
        localeCache.clear();
    }

    /**
     * Get a translated message for the given key, using the player's client locale.
     * Falls back to the server locale (en_US) if the player's locale is not available,
     * and returns the key itself if no translation is found.
     */
    public static String getForPlayer(ServerPlayer player, String key, Object... params) {
        if (player == null) {
            return get(key, params);
        }
        try {
            String lang = player.clientInformation().language(); // e.g. "de_de", "fr_fr", "en_us"
            // Normalize to Locale format (de_DE, fr_FR, en_US)
            String[] parts = lang.split("_", 2);
            Locale locale;
            if (parts.length == 2) {
                locale = Locale.of(parts[0].toLowerCase(Locale.ROOT), parts[1].toUpperCase(Locale.ROOT));
            } else {
                // A code without an underscore becomes a language-only locale, whose file is
                // looked up as locale_<lang>.properties.
                locale = Locale.of(lang.toLowerCase(Locale.ROOT));
            }
            // For "de_de" this loads locale_de_DE.properties on first use, and later calls for
            // that player language reuse the cached table.
            Properties props = localeCache.computeIfAbsent(locale.toString(), k -> loadProperties(locale));
            String message = props.getProperty(key);
            // A locale file that lacks a key uses the en_US text for just that key.
            if (message == null && messages != null) {
                message = messages.getProperty(key);
            }
            if (message == null) {
                return key;
            }
            return MessageFormat.format(message, params);
        } catch (Exception e) {
            return get(key, params);
        }
    }

    /**
     * Get a translated message using the server default locale (en_US).
     */
    public static String get(String key, Object... params) {
        try {
            // Re-runs init if messages has not been set yet.
            if (messages == null) {
                init();
            }
            String message = messages.getProperty(key);
            if (message == null) {
                return key;
            }
            return MessageFormat.format(message, params);
        } catch (Exception e) {
            // A pattern that MessageFormat rejects yields the raw key instead of throwing to the
            // caller.
            return key;
        }
    }

    /**
     * Copy all bundled default locale files to config/rs_economy/locales/ if they do not already exist.
     * Existing files are never overwritten, so server admins can edit them.
     */
    public static void extractDefaultLocales() {
        Path dir;
        try {
            dir = FMLPaths.CONFIGDIR.get().resolve(EXTERNAL_DIR);
            Files.createDirectories(dir);
        } catch (IOException e) {
            LOGGER.error("[ObtaTra] Failed to create locale directory: {}", e.getMessage());
            return;
        }

        for (String filename : BUNDLED_LOCALES) {
            Path target = dir.resolve(filename);
            // Skipping existing files keeps admin edits across restarts.
            if (Files.exists(target)) {
                continue; // Never overwrite existing files
            }
            // Bundled files sit at the classpath root under the same names used in the config
            // directory.
            try (InputStream in = Localization.class.getClassLoader().getResourceAsStream(filename)) {
                if (in == null) {
                    LOGGER.warn("[ObtaTra] Bundled locale file not found in JAR: {}", filename);
                    continue;
                }
                Files.copy(in, target);
                LOGGER.info("[ObtaTra] Extracted locale file: {}", target);
            } catch (IOException e) {
                LOGGER.error("[ObtaTra] Failed to extract locale file {}: {}", filename, e.getMessage());
            }
        }
    }

    private static Properties loadProperties(Locale locale) {
        // Locale de_DE gives "locale_de_DE.properties", matching the names in BUNDLED_LOCALES.
        String filename = "locale_" + locale.toString() + ".properties";

        // Try external files first (config/rs_economy/locales/)
        try {
            Path dir = FMLPaths.CONFIGDIR.get().resolve(EXTERNAL_DIR);
            if (Files.isDirectory(dir)) {
                Path file = dir.resolve(filename);
                if (Files.exists(file)) {
                    Properties props = new Properties();
                    try (InputStream in = Files.newInputStream(file);
                         InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        props.load(reader);
                        return props;
                    }
                }
            }
        } catch (Exception e) {
            // A read or path error here is logged and the bundled copy is tried next.
            LOGGER.warn("[ObtaTra] Could not load external locale file {}: {}", filename, e.getMessage());
        }

        // Fall back to bundled classpath resource
        try (InputStream in = Localization.class.getClassLoader().getResourceAsStream(filename)) {
            if (in != null) {
                Properties props = new Properties();
                props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                return props;
            }
        } catch (IOException e) {
            LOGGER.warn("[ObtaTra] Could not load classpath locale file {}: {}", filename, e.getMessage());
        }

        // Fall back to en_US if this is not an English locale
        if (!locale.getLanguage().equals("en")) {
            LOGGER.warn("[ObtaTra] Locale '{}' not found, falling back to en_US", locale);
            return loadProperties(Locale.of("en", "US"));
        }

        LOGGER.error("[ObtaTra] en_US locale not found — messages will display as keys");
        // An empty table makes every lookup return its key.
        return new Properties();
    }
}
