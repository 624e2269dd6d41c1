// Stand-in for the game's BarrelBlock, for running the mod without the game.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A plain 27-slot container block. */
public class BarrelBlock extends Block implements EntityBlock {
    /** Stand-in constructor. */
    public BarrelBlock(String id) {
        // No facing or open properties here.
        super(id);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BarrelBlockEntity(pos, state);
    }
}
