package org.obtatra.rs_economy;

import net.minecraft.server.level.ServerPlayer;

/**
 * Forwards ticks and logouts to the trade manager.
 */
public class TradeEventHandler {

    /**
     * Holds the one manager both host hooks forward to; this class keeps no state of its own.
     */
    private final TradeManager tradeManager;

    public TradeEventHandler(TradeManager tradeManager) {
        this.tradeManager = tradeManager;
    }

    public void onServerTick() {
        // The manager throttles itself, so every tick may call it.
        tradeManager.tickThrottled();
    }

    public void onPlayerLoggedOut(ServerPlayer player) {
        // An offer cannot outlive either side being online, so it lapses on the spot.
        tradeManager.onPlayerLoggedOut(player.getUUID());
    }
}
