// Stand-in for the config API's FMLPaths, for running the mod without the game or loader.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public enum FMLPaths {
    CONFIGDIR;

    /** The loader's config dir, as the config API port maps it. */
    public Path get() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
