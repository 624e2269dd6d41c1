// Stand-in for the game's Services, for running the mod without the game or loader.
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdResolver;

/** The server's shared services; only the name cache is needed. */
public record Services(UserNameToIdResolver nameToIdCache) {
}
