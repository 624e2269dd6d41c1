// Stand-in for the loader's server launcher, for running the mod without the game or loader.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/** Boots a server with every mod on the class path, as the loader would. */
public final class StandInServer {

    private StandInServer() {
    }

    /**
     * Points the config dir to {@code <runDir>/config}, forgets the listeners of any earlier boot,
     * runs the {@code main} entry points of every {@code fabric.mod.json} on the class path, then
     * creates and starts the server.
     */
    public static MinecraftServer boot(Path runDir) {
        Path configDir = runDir.toAbsolutePath().resolve("config");
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create " + configDir, e);
        }
        FabricLoader.getInstance().setConfigDir(configDir);
        Event.clearAllListeners();
        ClassLoader loader = StandInServer.class.getClassLoader();
        try {
            Enumeration<URL> mods = loader.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                for (String entrypoint : mainEntrypoints(mods.nextElement())) {
                    ModInitializer initializer = (ModInitializer) Class.forName(entrypoint, true, loader).getDeclaredConstructor().newInstance();
                    initializer.onInitialize();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the mod metadata", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a mod entry point", e);
        }
        MinecraftServer server = new MinecraftServer();
        server.start();
        return server;
    }

    /** The class names under {@code entrypoints.main}, given as strings or as {@code {"value": ...}}. */
    private static List<String> mainEntrypoints(URL metadata) throws IOException {
        try (Reader reader = new InputStreamReader(metadata.openStream(), StandardCharsets.UTF_8)) {
            JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("main")) return List.of();
            List<String> names = new ArrayList<>();
            for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
                names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
            return names;
        }
    }
}
