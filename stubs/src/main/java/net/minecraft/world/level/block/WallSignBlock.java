// Stand-in for the game's WallSignBlock, for running the mod without the game.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A sign hanging on the side of the block at {@code pos.relative(FACING.getOpposite())}. */
public class WallSignBlock extends SignBlock {
    /** The way the sign's front faces. */
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class,
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    /** Stand-in constructor. */
    public WallSignBlock(String id) {
        super(id);
        // Unlike the game's wall sign, there is no waterlogged property.
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.NORTH)));
    }
}
