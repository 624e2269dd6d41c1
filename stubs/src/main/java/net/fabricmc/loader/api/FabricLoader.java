// Stand-in for the loader's FabricLoader, for running the mod without the game or loader.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path configDir = Path.of("config").toAbsolutePath();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return configDir;
    }

    /** Stub-only: the harness points the config dir into its run directory on each boot. */
    public void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }
}
