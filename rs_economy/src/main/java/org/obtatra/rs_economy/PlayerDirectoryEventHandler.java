package org.obtatra.rs_economy;

import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps the player directory in step with the names players carry.
 */
public class PlayerDirectoryEventHandler {

    private final PlayerDirectory playerDirectory;

    public PlayerDirectoryEventHandler(PlayerDirectory playerDirectory) {
        this.playerDirectory = playerDirectory;
    }

    /**
     * Runs before the scoreboard refresh on login, so the name is already recorded when the
     * sidebar renders.
     */
    public void onPlayerLoggedIn(ServerPlayer player) {
        playerDirectory.record(player);
    }
}
