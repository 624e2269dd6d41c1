// Stand-in for the game's PlayerList, for running the mod without the game or loader.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

/** The players online, in join order. */
public class PlayerList {
    /**
     * Fixed, and add never checks it; the game reads it from the server settings.
     */
    private static final int MAX_PLAYERS = 20;

    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getName().getString().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getMaxPlayers() {
        return MAX_PLAYERS;
    }

    /** Stub-only: a player has joined. */
    public void add(ServerPlayer player) {
        players.add(player);
    }

    /** Stub-only: a player has left. */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    /** Stub-only: a respawned player takes the place of the old object. */
    public void replace(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        int index = players.indexOf(oldPlayer);
        if (index >= 0) players.set(index, newPlayer);
        else players.add(newPlayer);
    }
}
