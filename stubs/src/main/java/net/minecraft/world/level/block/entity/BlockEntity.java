// Stand-in for the game's BlockEntity, for running the mod without the game.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Data kept for one block, such as a chest's items or a sign's text. */
public abstract class BlockEntity {
    private final BlockPos worldPosition;
    private BlockState blockState;
    private Level level;

    protected BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    /** The level holding this block entity; null until the level takes it. */
    public Level getLevel() {
        return level;
    }

    /** Called by the level when it takes the block entity. */
    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** Called by the level when the block's state changes but the block stays. */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    /** The game marks the chunk for saving here; nothing is saved in the stand-in. */
    public void setChanged() {
    }

    /** Whether this is still the block entity at its position in its level. */
    protected boolean isInLevel() {
        return level != null && level.getBlockEntity(worldPosition) == this;
    }
}
