// Stand-in for the game's ChestBlock, for running the mod without the game.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A 27-slot chest. A chest placed beside a single chest with the same facing joins it into a
 * double chest (TYPE LEFT and RIGHT); removing one half turns the other back into a single chest.
 */
public class ChestBlock extends Block implements EntityBlock {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class,
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<ChestType> TYPE = EnumProperty.create("type", ChestType.class);

    /** Stand-in constructor. */
    public ChestBlock(String id) {
        super(id);
        // Unlike the game's chest, the state has no waterlogged property.
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        values.put(FACING, Direction.NORTH);
        values.put(TYPE, ChestType.SINGLE);
        registerDefaultState(new BlockState(this, values));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    /**
     * Faces away from the clicked face when that is a side; placed on top of or under a block it
     * faces north.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // The game turns a new chest to face the player; this stub takes the clicked face instead.
        return defaultBlockState().setValue(FACING, face.getStepY() == 0 ? face.getOpposite() : Direction.NORTH);
    }

    /** A newly placed single chest joins a single neighbour with the same facing, left side first. */
    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState) {
        if (oldState.is(this) || state.getValue(TYPE) != ChestType.SINGLE) return;
        Direction facing = state.getValue(FACING);
        for (ChestType type : new ChestType[] {ChestType.LEFT, ChestType.RIGHT}) {
            BlockPos otherPos = pos.relative(connectedDirection(facing, type));
            BlockState other = level.getBlockState(otherPos);
            if (other.is(this) && other.getValue(FACING) == facing && other.getValue(TYPE) == ChestType.SINGLE) {
                level.setBlock(pos, state.setValue(TYPE, type), 3);
                level.setBlock(otherPos, other.setValue(TYPE, type.getOpposite()), 3);
                return;
            }
        }
    }

    /** The other half of a removed double chest is a single chest again. */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState) {
        if (newState.is(this) || state.getValue(TYPE) == ChestType.SINGLE) return;
        BlockPos otherPos = pos.relative(getConnectedDirection(state));
        BlockState other = level.getBlockState(otherPos);
        if (other.is(this) && other.getValue(TYPE) == state.getValue(TYPE).getOpposite()) {
            level.setBlock(otherPos, other.setValue(TYPE, ChestType.SINGLE), 3);
        }
    }

    /** The direction from this half to its other half. */
    public static Direction getConnectedDirection(BlockState state) {
        return connectedDirection(state.getValue(FACING), state.getValue(TYPE));
    }

    /** A left half's other half is clockwise of its facing (seen from above), a right half's anticlockwise. */
    private static Direction connectedDirection(Direction facing, ChestType type) {
        return switch (facing) {
            case NORTH -> type == ChestType.LEFT ? Direction.EAST : Direction.WEST;
            case EAST -> type == ChestType.LEFT ? Direction.SOUTH : Direction.NORTH;
            case SOUTH -> type == ChestType.LEFT ? Direction.WEST : Direction.EAST;
            default -> type == ChestType.LEFT ? Direction.NORTH : Direction.SOUTH;
        };
    }

    /**
     * The chest's own container, or for a double chest both halves with the right half's slots
     * first (as in the game); null when there is no chest block entity.
     */
    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos,
                                         boolean ignoreBlocked) {
        // ignoreBlocked is never read: unlike the game, a chest under a solid block or a cat still
        // gives its container.
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) return null;
        ChestType type = state.getValue(TYPE);
        if (type == ChestType.SINGLE) return chest;
        BlockPos otherPos = pos.relative(getConnectedDirection(state));
        BlockState otherState = level.getBlockState(otherPos);
        if (!otherState.is(block) || otherState.getValue(TYPE) != type.getOpposite()
                || !(level.getBlockEntity(otherPos) instanceof ChestBlockEntity other)) {
            return chest;
        }
        return type == ChestType.RIGHT ? new CompoundContainer(chest, other) : new CompoundContainer(other, chest);
    }
}
