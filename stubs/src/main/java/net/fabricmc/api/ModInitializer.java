// Stand-in for the loader's ModInitializer, for running the mod without the game or loader.
package net.fabricmc.api;

/** A mod's main entry point, named under "main" in fabric.mod.json. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
