package org.obtatra.rs_economy;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The open bounties, largest first, shown page by page in chat with the time each has left.
 */
public class BountyListManager {

    /**
     * One minute in milliseconds, the unit timeLeft rounds to.
     */
    private static final long MINUTE_MS = 60_000L;

    private final BountyManager bountyManager;
    private final PlayerDirectory playerDirectory;
    private final MinecraftServer server;

    public BountyListManager(BountyManager bountyManager, PlayerDirectory playerDirectory, MinecraftServer server) {
        this.bountyManager = bountyManager;
        this.playerDirectory = playerDirectory;
        this.server = server;
    }

    /** Shows one page of the bounty list in the player's chat; pages count from 1. */
    public void openBountyList(ServerPlayer player, int page) {
        // Expired bounties are purged by this call, so they never show up here.
        List<Map.Entry<UUID, Double>> bounties = bountyManager.getSortedBounties();
        if (bounties.isEmpty()) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "bounty.list.empty")));
            return;
        }
        // Pages are sized by the leaderboard's rules, so this list and the leaderboard split their
        // pages the same way.
        int pages = LeaderboardManager.pageCount(bounties.size());
        // A page of 0, a negative page or a page past the end gets the valid range instead of an
        // empty page.
        if (page < 1 || page > pages) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "bounty.list.page.invalid", page, pages)));
            return;
        }

        player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "bounty.list.header", page, pages)));
        // The clock is read once, so every entry on the page counts down from the same instant.
        long now = System.currentTimeMillis();
        // Page p covers indices (p - 1) * PAGE_SIZE up to p * PAGE_SIZE - 1, and the last page
        // stops at the end of the list.
        int end = Math.min(page * LeaderboardManager.PAGE_SIZE, bounties.size());
        for (int i = (page - 1) * LeaderboardManager.PAGE_SIZE; i < end; i++) {
            Map.Entry<UUID, Double> entry = bounties.get(i);
            // The rank i + 1 counts positions in the whole sorted list, not within the page.
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "bounty.list.entry",
                    i + 1, LeaderboardManager.nameOf(server, playerDirectory, entry.getKey()),
                    Numbers.format(player, entry.getValue()), BalanceManager.CURRENCY,
                    timeLeft(player, bountyManager.getExpiry(entry.getKey()), now))));
        }
    }

    /** Hours and minutes until the expiry, or the "never" text for a bounty without one. */
    private static String timeLeft(ServerPlayer player, long expiry, long now) {
        // An expiry of 0 or less means the bounty has none.
        if (expiry <= 0) {
            return Localization.getForPlayer(player, "bounty.list.expiry.never");
        }
        // Rounded up, so the last minute reads 0h 1m rather than 0h 0m.
        long minutes = (Math.max(0, expiry - now) + MINUTE_MS - 1) / MINUTE_MS;
        // With 3,661,000 ms left, minutes is 62, shown as 1h 2m. A bounty already past its expiry
        // is clamped to 0h 0m.
        return Localization.getForPlayer(player, "bounty.list.expiry", minutes / 60, minutes % 60);
    }
}
