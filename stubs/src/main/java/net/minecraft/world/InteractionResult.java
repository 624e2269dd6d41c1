// Stand-in for the game's InteractionResult, for running the mod without the game.
package net.minecraft.world;

/** The outcome of using an item or a block. */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    FAIL,
    PASS;

    /** True when the use counted, so nothing else should handle it. */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
