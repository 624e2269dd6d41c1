// Stand-in for the game's EntityBlock, for running the mod without the game.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block that keeps data in a block entity. */
public interface EntityBlock {
    /**
     * Unlike the game, there are no ticker or listener defaults.
     */
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
