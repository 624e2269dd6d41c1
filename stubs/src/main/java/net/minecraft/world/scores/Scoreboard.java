// Stand-in for the game's Scoreboard, for running the mod without the game.
package net.minecraft.world.scores;

/** Owner of objectives; the mod only uses it as a holder for packet-only objectives. */
public class Scoreboard {
}
