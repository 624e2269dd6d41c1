// Stand-in for the config API port's ConfigRegistry, for running the mod without the game or loader.
package fuzs.forgeconfigapiport.fabric.api.v5;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigRegistry {
    public static final ConfigRegistry INSTANCE = new ConfigRegistry();

    private ConfigRegistry() {
    }

    /**
     * Loads the spec from {@code <config dir>/<fileName>}, writing the file with defaults and
     * comments when it is missing. Registering again reads from the config dir current then.
     */
    public void register(String modId, ModConfig.Type type, ModConfigSpec spec, String fileName) {
        // The type is ignored, while the port loads SERVER configs per world.
        Path file = FMLPaths.CONFIGDIR.get().resolve(fileName);
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the config dir for " + file, e);
        }
        spec.load(file);
    }
}
