// Stand-in for the config API's ModConfig, for running the mod without the game or loader.
package net.neoforged.fml.config;

/** A registered config; the mod only names its kind. */
public final class ModConfig {

    private ModConfig() {
    }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
