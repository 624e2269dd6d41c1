// Stand-in for the game's Block, for running the mod without the game.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block. The hooks below are what the level calls as blocks come and go. */
public class Block {
    private final String id;
    private BlockState defaultState;

    /** Stand-in constructor: the block's id, e.g. {@code minecraft:stone}. */
    public Block(String id) {
        this.id = id;
        this.defaultState = new BlockState(this, Map.of());
    }

    /** Blocks with properties call this from their constructor. */
    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The state to place for a player's placement; null when it cannot go there. */
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** Called after {@code state} was set at {@code pos}, replacing {@code oldState}. */
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState) {
    }

    /** Called after {@code state} at {@code pos} was replaced by {@code newState}. */
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState) {
    }

    @Override
    public String toString() {
        return id;
    }
}
