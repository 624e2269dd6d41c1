// Stand-in for the game's SignItem, for running the mod without the game.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.state.BlockState;

/** A sign: standing when placed on top of a block, else on the wall of the clicked block. */
public class SignItem extends BlockItem {
    private final WallSignBlock wallBlock;

    /** Stand-in constructor. */
    public SignItem(StandingSignBlock block, WallSignBlock wallBlock, String displayName, int maxStackSize) {
        super(block, displayName, maxStackSize);
        this.wallBlock = wallBlock;
    }

    /** A sign cannot go under a block: clicking a bottom face places nothing. */
    @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        if (face == Direction.UP) return getBlock().getStateForPlacement(context);
        if (face == Direction.DOWN) return null;
        return wallBlock.defaultBlockState().setValue(WallSignBlock.FACING, face);
    }
}
