package org.obtatra.rs_economy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Forwards ticks, sign placement and right-clicks to the shop manager.
 */
public class ShopEventHandler {

    private final ShopManager shopManager;

    public ShopEventHandler(ShopManager shopManager) {
        this.shopManager = shopManager;
    }

    public void onServerTick() {
        // Called every server tick; the manager throttles the real work itself.
        shopManager.tickThrottled();
    }

    /** Only a sign a player placed can become a shop; blocks placed by anything else are ignored. */
    public void onBlockPlaced(Entity entity, Level level, BlockPos pos, BlockState state) {
        // A null entity also fails the instanceof test, so placements without a player are
        // ignored.
        if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof ServerPlayer player)) return;
        if (!(state.getBlock() instanceof SignBlock)) return;
        // The manager then only watches signs that are mounted on a container.
        shopManager.onSignPlaced(player, serverLevel, pos);
    }

    /**
     * @return {@code true} when the shop took the click, so nothing else handles it
     */
    public boolean onRightClickBlock(Player player, Level level, BlockPos pos, InteractionHand hand) {
        // Both the client-side flag and the ServerLevel type are checked, so only the server ever
        // trades.
        if (level.isClientSide() || !(level instanceof ServerLevel serverLevel)
                || !(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        // Asked without trading, handleUse tells whether the sign is a shop. Any other sign is left
        // to the game, whose own editor opens; the manager only watches what gets written.
        if (Signs.signAt(serverLevel, pos) != null && !shopManager.handleUse(serverPlayer, serverLevel, pos, false)) {
            // Only signs mounted on a container get watched; any other sign is still left to the
            // game.
            shopManager.onSignOpened(serverPlayer, serverLevel, pos);
            // Returning false lets the vanilla sign editor open for the player.
            return false;
        }
        // The game offers a click to each hand in turn; trading only for the main hand keeps one
        // click from buying twice, while the off hand is still claimed so nothing else reacts.
        return shopManager.handleUse(serverPlayer, serverLevel, pos, hand == InteractionHand.MAIN_HAND);
    }
}
