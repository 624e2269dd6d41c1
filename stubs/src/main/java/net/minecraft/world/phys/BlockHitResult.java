// Stand-in for the game's BlockHitResult, for running the mod without the game.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A hit on one face of a block, or a miss. */
public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final Direction side;
    private final boolean miss;

    /** Stand-in constructor. */
    public BlockHitResult(BlockPos pos, Direction side, boolean miss) {
        this.pos = pos;
        this.side = side;
        this.miss = miss;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
