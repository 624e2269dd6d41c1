// Stand-in for the game's NameAndId, for running the mod without the game or loader.
package net.minecraft.server.players;

import java.util.UUID;

/** A player's UUID with the name last seen for it. */
public record NameAndId(UUID id, String name) {
}
