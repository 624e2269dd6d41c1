package org.obtatra.rs_economy;

import net.minecraft.server.level.ServerPlayer;

/**
 * Forwards player lifecycle and tick events to the scoreboard manager.
 */
public class ScoreboardEventHandler {

    private final ScoreboardManager scoreboardManager;

    public ScoreboardEventHandler(ScoreboardManager scoreboardManager) {
        this.scoreboardManager = scoreboardManager;
    }

    public void onPlayerLoggedIn(ServerPlayer player) {
        scoreboardManager.refresh(player);
    }

    public void onPlayerLoggedOut(ServerPlayer player) {
        // Only the bookkeeping is dropped; no packets go to a disconnecting player.
        scoreboardManager.forget(player.getUUID());
    }

    public void onPlayerRespawn(ServerPlayer player) {
        // Forgetting the displayed state makes the refresh create the objective
        // and its display slot anew instead of only editing them.
        scoreboardManager.forget(player.getUUID());
        scoreboardManager.refresh(player);
    }

    public void onPlayerChangedDimension(ServerPlayer player) {
        // As with a respawn, the client may have lost the objective, so it is forgotten and then
        // re-added with its display slot.
        scoreboardManager.forget(player.getUUID());
        scoreboardManager.refresh(player);
    }

    public void onServerTick() {
        scoreboardManager.tick();
    }
}
