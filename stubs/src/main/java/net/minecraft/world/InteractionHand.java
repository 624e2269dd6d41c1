// Stand-in for the game's InteractionHand, for running the mod without the game.
package net.minecraft.world;

/** The hand a player uses. */
public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
