// Stand-in for the game's ClientInformation, for running the mod without the game or loader.
package net.minecraft.server.level;

/** The client settings a player sent; only the language, e.g. {@code de_de}. */
public record ClientInformation(String language) {
}
