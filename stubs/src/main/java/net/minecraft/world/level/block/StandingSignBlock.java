// Stand-in for the game's StandingSignBlock, for running the mod without the game.
package net.minecraft.world.level.block;

/** A sign on a post, standing on the block below it. */
public class StandingSignBlock extends SignBlock {
    /** Stand-in constructor. */
    public StandingSignBlock(String id) {
        // No rotation property, unlike the game's standing sign.
        super(id);
    }
}
