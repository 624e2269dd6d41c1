// Stand-in for the game's BlockPlaceContext, for running the mod without the game.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player placing the item in their hand at a position, having clicked a face of the block beside it. */
public class BlockPlaceContext {
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack itemInHand;
    private final BlockPos pos;
    private final Direction clickedFace;

    /** Stand-in constructor: {@code pos} is where the block goes; the level is the player's. */
    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack itemInHand, BlockPos pos,
                             Direction clickedFace) {
        this.player = player;
        this.hand = hand;
        this.itemInHand = itemInHand;
        this.pos = pos;
        this.clickedFace = clickedFace;
    }

    public Level getLevel() {
        // Fails without a player; the game's context keeps its own level.
        return player.level();
    }

    public BlockPos getClickedPos() {
        return pos;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public Direction getClickedFace() {
        return clickedFace;
    }
}
