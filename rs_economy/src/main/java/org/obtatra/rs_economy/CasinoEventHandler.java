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
 * Forwards ticks, logouts, sign placement and right-clicks to the slot machines and the coin
 * flips.
 */
public class CasinoEventHandler {

    private final CasinoManager casinoManager;
    private final CoinflipManager coinflipManager;

    public CasinoEventHandler(CasinoManager casinoManager, CoinflipManager coinflipManager) {
        this.casinoManager = casinoManager;
        this.coinflipManager = coinflipManager;
    }

    public void onServerTick() {
        // tick advances spin animations on every call and throttles its slower work itself.
        casinoManager.tick();
        coinflipManager.tickThrottled();
    }

    public void onPlayerLoggedOut(ServerPlayer player) {
        // Only the coin flips react to a logout; a running spin finishes and settles without the
        // player.
        coinflipManager.onPlayerLoggedOut(player.getUUID());
    }

    /** Only a sign a player placed can become a machine; blocks placed by anything else are ignored. */
    public void onBlockPlaced(Entity entity, Level level, BlockPos pos, BlockState state) {
        // Client-side levels and blocks not placed by a player stop here.
        if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof ServerPlayer player)) return;
        // Every sign kind the game has derives from SignBlock. Whether the sign becomes a machine
        // is decided only once text has been written on it.
        if (!(state.getBlock() instanceof SignBlock)) return;
        casinoManager.onSignPlaced(player, serverLevel, pos);
    }

    /**
     * @return {@code true} when the casino took the click, so nothing else handles it
     */
    public boolean onRightClickBlock(Player player, Level level, BlockPos pos, InteractionHand hand) {
        if (level.isClientSide() || !(level instanceof ServerLevel serverLevel)
                || !(player instanceof ServerPlayer serverPlayer)) {
            // Returning false leaves the click to the game's normal handling.
            return false;
        }
        // Asked without spinning, handleUse claims every machine, so a sign it leaves alone is no
        // machine. That sign is left to the game, whose own editor opens; the manager only watches
        // what gets written.
        if (Signs.signAt(serverLevel, pos) != null && !casinoManager.handleUse(serverPlayer, serverLevel, pos, false)) {
            casinoManager.onSignOpened(serverPlayer, serverLevel, pos);
            // Returning false lets the game go on and open its own sign editor.
            return false;
        }
        // The game offers a click to each hand in turn; spinning only for the main hand keeps one
        // click from spinning twice, while the off hand is still claimed so nothing else reacts.
        return casinoManager.handleUse(serverPlayer, serverLevel, pos, hand == InteractionHand.MAIN_HAND);
    }
}
