package org.obtatra.rs_economy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The richest-first ranking of all balances, shown page by page in chat.
 */
public class LeaderboardManager {

    /** Entries per chat page. */
    static final int PAGE_SIZE = 10;

    private final BalanceManager balanceManager;
    private final PlayerDirectory playerDirectory;
    private final MinecraftServer server;

    public LeaderboardManager(BalanceManager balanceManager, PlayerDirectory playerDirectory, MinecraftServer server) {
        this.balanceManager = balanceManager;
        this.playerDirectory = playerDirectory;
        this.server = server;
    }

    /** Every balance, richest first. */
    public List<Map.Entry<UUID, Double>> getSortedBalances() {
        List<Map.Entry<UUID, Double>> sorted = new ArrayList<>(balanceManager.getBalances().entrySet());
        // List.sort is stable, so equal balances keep the order in which the balance map handed
        // them out.
        sorted.sort(Map.Entry.<UUID, Double>comparingByValue().reversed());
        return sorted;
    }

    /** Shows one page of the ranking in the player's chat; pages count from 1. */
    public void openLeaderboard(ServerPlayer player, int page) {
        List<Map.Entry<UUID, Double>> ranking = getSortedBalances();
        // Checked first, because no entries make 0 pages and every page would then read as
        // invalid.
        if (ranking.isEmpty()) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "leaderboard.empty")));
            return;
        }
        int pages = pageCount(ranking.size());
        // Out-of-range pages are reported instead of showing an empty page.
        if (page < 1 || page > pages) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "leaderboard.page.invalid", page, pages)));
            return;
        }

        player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "leaderboard.header", page, pages)));
        // With 23 entries, page 3 shows indexes 20 to 22, which are ranks 21 to 23.
        int end = Math.min(page * PAGE_SIZE, ranking.size());
        for (int i = (page - 1) * PAGE_SIZE; i < end; i++) {
            Map.Entry<UUID, Double> entry = ranking.get(i);
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "leaderboard.entry",
                    i + 1, nameOf(server, playerDirectory, entry.getKey()),
                    Numbers.format(player, entry.getValue()), BalanceManager.CURRENCY)));
        }
    }

    /** Pages needed for a number of entries; 23 entries make 3 pages. */
    static int pageCount(int entries) {
        // Rounds up: 20 entries make 2 pages, 21 make 3, and 0 make 0.
        return (entries + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /**
     * The name shown for a ranked player: the live name when online, else the last recorded one,
     * else "?" for a player who was never seen under a name.
     */
    static String nameOf(MinecraftServer server, PlayerDirectory playerDirectory, UUID id) {
        // The live name comes first, since the directory only learns a new name when the player is
        // recorded again.
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) {
            return online.getName().getString();
        }
        String known = playerDirectory.nameOf(id);
        return known != null ? known : "?";
    }
}
