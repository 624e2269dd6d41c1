package org.obtatra.rs_economy;

import net.minecraft.server.level.ServerPlayer;

/**
 * Forwards ticks and logins to the lottery manager.
 */
public class LotteryEventHandler {

    private final LotteryManager lotteryManager;

    public LotteryEventHandler(LotteryManager lotteryManager) {
        this.lotteryManager = lotteryManager;
    }

    /**
     * Called on every server tick; LotteryManager.tick throttles itself to about once a second.
     */
    public void onServerTick() {
        lotteryManager.tick();
    }

    /** A prize won while offline is handed over here. */
    public void onPlayerLoggedIn(ServerPlayer player) {
        lotteryManager.onPlayerLoggedIn(player);
    }
}
