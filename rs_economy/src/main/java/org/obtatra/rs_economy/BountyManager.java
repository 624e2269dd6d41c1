package org.obtatra.rs_economy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Game-logic for the bounty system: validation, pooling, claiming, expiry and
 * announcements. Persistence goes through EconomyData.
 *
 * A bounty is a POOL of contributions per target. Multiple players place money
 * into the same pool; whoever kills the target collects the whole pool. A
 * bounty placed by the server itself is a single contribution keyed by
 * {@link #SERVER_UUID}.
 */
public class BountyManager {

    /** Sentinel contributor for server-placed bounties. Never refunded. */
    private static final UUID SERVER_UUID = new UUID(0L, 0L);

    private final BalanceManager balanceManager;
    private final EconomyData economyData;
    private final MinecraftServer server;

    /** target -> (contributor -> amount) */
    private final Map<UUID, Map<UUID, Double>> contributions = new HashMap<>();
    /** target -> expiry epoch millis (0 = never) */
    private final Map<UUID, Long> expiresAt = new HashMap<>();
    /** Last-known display name per target, used after they disconnect. */
    private final Map<UUID, String> targetNames = new HashMap<>();

    private static final long PURGE_INTERVAL_MS = 1000L;
    /** epoch-millis timestamp of the last throttled expiry purge. */
    private long lastPurge = 0L;

    public BountyManager(BalanceManager balanceManager, EconomyData economyData, MinecraftServer server) {
        this.balanceManager = balanceManager;
        this.economyData = economyData;
        this.server = server;
    }

    // ------------------------------------------------------------------ load

    /** Populate in-memory state from the persisted snapshot. */
    public void loadBounties(Map<UUID, Map<UUID, Double>> contributions, Map<UUID, Long> expiries) {
        // Each inner map is copied so later mutations here do not alter the caller's snapshot.
        contributions.forEach((t, cm) -> this.contributions.put(t, new HashMap<>(cm)));
        this.expiresAt.putAll(expiries);
    }

    // ----------------------------------------------------------------- query

    public double getTotalBounty(UUID target) {
        purgeExpiredThrottled();
        return sum(contributions.get(target));
    }

    public long getExpiry(UUID target) {
        return expiresAt.getOrDefault(target, 0L);
    }

    public Map<UUID, Long> getExpiries() {
        purgeExpiredThrottled();
        return new HashMap<>(expiresAt);
    }

    /** All targets with a positive pooled bounty, sorted by total descending. */
    public List<Map.Entry<UUID, Double>> getSortedBounties() {
        purgeExpiredThrottled();
        List<Map.Entry<UUID, Double>> result = new ArrayList<>();
        for (Map.Entry<UUID, Map<UUID, Double>> e : contributions.entrySet()) {
            double total = sum(e.getValue());
            if (total > 0) result.add(Map.entry(e.getKey(), total));
        }
        result.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        return result;
    }

    // ------------------------------------------------------------- mutations

    /**
     * Place (add to) a bounty on {@code target}. Deducts {@code amount} from the
     * placer, adds it to the shared pool and refreshes the pool's expiry.
     *
     * @return 1 on success, 0 on failure (reason already messaged to the placer).
     */
    public int placeBounty(ServerPlayer placer, ServerPlayer target, double amount) {
        if (!ModConfigs.BOUNTY_STATUS.get()) {
            placer.sendSystemMessage(Component.literal(Localization.getForPlayer(placer, "bounty.disabled")));
            return 0;
        }
        if (target.getUUID().equals(placer.getUUID())) {
            placer.sendSystemMessage(Component.literal(Localization.getForPlayer(placer, "bounty.self")));
            return 0;
        }
        if (amount <= 0) {
            placer.sendSystemMessage(Component.literal(Localization.getForPlayer(placer, "bounty.invalid")));
            return 0;
        }
        double min = ModConfigs.BOUNTY_MIN_AMOUNT.get();
        if (amount < min) {
            placer.sendSystemMessage(Component.literal(Localization.getForPlayer(placer, "bounty.min", min, BalanceManager.CURRENCY)));
            return 0;
        }
        // Money is taken before the pool is touched; if the deduction fails nothing has changed
        // and the placer is only messaged.
        if (!balanceManager.subtractBalance(placer.getUUID(), amount)) {
            placer.sendSystemMessage(Component.literal(Localization.getForPlayer(placer, "bounty.insufficient")));
            return 0;
        }

        UUID targetId = target.getUUID();
        Map<UUID, Double> pool = contributions.computeIfAbsent(targetId, k -> new HashMap<>());
        // Repeat placements by the same player add to their existing share, so a refund returns
        // their full combined stake.
        pool.merge(placer.getUUID(), amount, Double::sum);

        long expiry = computeExpiry();
        // Every placement resets the whole pool's expiry, not just the new contribution's, so
        // older contributions live as long as the newest.
        expiresAt.put(targetId, expiry);
        economyData.setBounty(targetId, pool, expiry);

        double total = sum(pool);
        String targetName = target.getName().getString();
        // Remembered so refund messages can still name the target after they go offline.
        targetNames.put(targetId, targetName);

        // Confirm to the placer and warn the victim (in their own language).
        placer.sendSystemMessage(Component.literal(Localization.getForPlayer(placer, "bounty.placed.self",
                amount, BalanceManager.CURRENCY, targetName, total)));
        target.sendSystemMessage(Component.literal(Localization.getForPlayer(target, "bounty.placed.victim",
                total, BalanceManager.CURRENCY)));

        maybeAnnounce(total, targetName);
        return 1;
    }

    /** Report the current pooled bounty on {@code target} to {@code requester}. */
    public int queryBounty(ServerPlayer requester, ServerPlayer target) {
        double total = getTotalBounty(target.getUUID());
        String targetName = target.getName().getString();
        if (total <= 0) {
            requester.sendSystemMessage(Component.literal(Localization.getForPlayer(requester, "bounty.query.none", targetName)));
        } else {
            requester.sendSystemMessage(Component.literal(Localization.getForPlayer(requester, "bounty.query", targetName, total, BalanceManager.CURRENCY)));
        }
        return 1;
    }

    /** Admin: set a target's bounty to a single server-owned amount (overwrites). */
    public int adminSet(CommandSourceStack source, ServerPlayer target, double amount) {
        UUID targetId = target.getUUID();
        // Existing player contributions are refunded (if the refund option is on) before being
        // replaced; otherwise their money would vanish.
        clearBounty(targetId, true); // overwrite - refund real contributors
        String targetName = target.getName().getString();
        // An amount of zero or less leaves the target with no bounty at all, acting as a removal.
        if (amount > 0) {
            Map<UUID, Double> pool = new HashMap<>();
            pool.put(SERVER_UUID, amount);
            contributions.put(targetId, pool);
            long expiry = computeExpiry();
            expiresAt.put(targetId, expiry);
            targetNames.put(targetId, targetName);
            economyData.setBounty(targetId, pool, expiry);
        }
        ServerPlayer admin = source.getPlayer();
        // Admin may be null when the command comes from the console; the message is then localized
        // without a player.
        source.sendSuccess(() -> Component.literal(Localization.getForPlayer(admin, "bounty.admin.set", targetName, amount, BalanceManager.CURRENCY)), true);
        return 1;
    }

    /** Admin: force-remove a target's bounty, refunding contributors per policy. */
    public int adminRemove(CommandSourceStack source, ServerPlayer target) {
        UUID targetId = target.getUUID();
        String targetName = target.getName().getString();
        ServerPlayer admin = source.getPlayer();
        // Checks the pooled total rather than presence of a map, so an empty or zero-sum pool
        // counts as no bounty.
        if (sum(contributions.get(targetId)) <= 0) {
            source.sendFailure(Component.literal(Localization.getForPlayer(admin, "bounty.admin.remove.none", targetName)));
            return 0;
        }
        clearBounty(targetId, true);
        source.sendSuccess(() -> Component.literal(Localization.getForPlayer(admin, "bounty.admin.remove", targetName)), true);
        return 1;
    }

    // ------------------------------------------------------------- claiming

    /**
     * Called when {@code victim} is killed by {@code killer}. If the victim has a
     * live bounty, the killer claims the entire pool. No-op otherwise.
     */
    public void onPlayerKilled(ServerPlayer victim, ServerPlayer killer) {
        if (!ModConfigs.BOUNTY_STATUS.get()) return;
        UUID victimId = victim.getUUID();
        double total = sum(contributions.get(victimId));
        if (total <= 0) return;

        // State is cleared before paying out, and without clearBounty, so contributors are never
        // refunded for a claimed bounty.
        contributions.remove(victimId);
        expiresAt.remove(victimId);
        targetNames.remove(victimId);
        economyData.removeBounty(victimId);

        // The killer receives the sum of all contributions, including any server-placed amount.
        balanceManager.addBalance(killer.getUUID(), total);

        String victimName = victim.getName().getString();
        String killerName = killer.getName().getString();

        killer.sendSystemMessage(Component.literal(Localization.getForPlayer(killer, "bounty.claim",
                total, BalanceManager.CURRENCY, victimName)));
        victim.sendSystemMessage(Component.literal(Localization.getForPlayer(victim, "bounty.claim.victim",
                total, BalanceManager.CURRENCY, killerName)));

        if (ModConfigs.BOUNTY_ANNOUNCE.get()) {
            broadcast("bounty.claim.broadcast", killerName, total, BalanceManager.CURRENCY, victimName);
        }
    }

    // ------------------------------------------------------------- expiry

    /**
     * Remove every bounty whose expiry has passed, refunding contributors per
     * config. Runs at most once per {@link #PURGE_INTERVAL_MS}, since each call
     * scans all expiries.
     */
    public void purgeExpiredThrottled() {
        long now = System.currentTimeMillis();
        // A single timestamp shared by all callers, so reads through the query methods also count
        // towards the one-second throttle.
        if (now - lastPurge < PURGE_INTERVAL_MS) return;
        lastPurge = now;

        // Expired targets are collected first because clearBounty removes from expiresAt, and
        // doing so while iterating it would throw ConcurrentModificationException.
        List<UUID> expired = new ArrayList<>();
        for (Map.Entry<UUID, Long> e : expiresAt.entrySet()) {
            long exp = e.getValue();
            // Zero marks a bounty that never expires; such entries are skipped even though zero is
            // in the past.
            if (exp > 0 && now >= exp) expired.add(e.getKey());
        }
        for (UUID target : expired) {
            clearBounty(target, true);
        }
    }

    // ------------------------------------------------------------ internals

    private long computeExpiry() {
        int hours = ModConfigs.BOUNTY_EXPIRY_HOURS.get();
        // The multiplier is a long literal, so hours is widened before multiplying and large hour
        // counts cannot overflow int. Example: 24 hours gives now plus 86,400,000 ms.
        return hours <= 0 ? 0L : System.currentTimeMillis() + hours * 3_600_000L;
    }

    private void maybeAnnounce(double total, String targetName) {
        if (!ModConfigs.BOUNTY_ANNOUNCE.get()) return;
        if (total < ModConfigs.BOUNTY_ANNOUNCE_THRESHOLD.get()) return;
        broadcast("bounty.announce", total, BalanceManager.CURRENCY, targetName);
    }

    /**
     * Drop a bounty entirely. If {@code allowRefund} and the refund flag is on,
     * each real contributor (skipping the server sentinel) is paid back.
     */
    private void clearBounty(UUID target, boolean allowRefund) {
        Map<UUID, Double> pool = contributions.remove(target);
        expiresAt.remove(target);
        economyData.removeBounty(target);

        // Refunds happen only when the pool existed, the caller allows it and the refund option is
        // on; if the option is off, expired or removed stakes are simply gone.
        boolean refund = pool != null && allowRefund && ModConfigs.BOUNTY_REFUND_ON_EXPIRY.get();
        if (refund) {
            // Name is resolved before targetNames is cleared at the end of this method.
            String targetName = resolveName(target);
            pool.forEach((contributor, amount) -> {
                // The server sentinel funded nothing, so paying it back would create money.
                if (contributor.equals(SERVER_UUID)) return;
                balanceManager.addBalance(contributor, amount);
                // Offline contributors are still credited; only the chat notice is skipped.
                ServerPlayer online = server.getPlayerList().getPlayer(contributor);
                if (online != null) {
                    online.sendSystemMessage(Component.literal(Localization.getForPlayer(online,
                            "bounty.refund", amount, BalanceManager.CURRENCY, targetName)));
                }
            });
        }
        targetNames.remove(target);
    }

    /** Send a localized message formatted per recipient to every online player. */
    private void broadcast(String key, Object... args) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Arguments are shared but each player gets the text in their own language.
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, key, args)));
        }
    }

    private String resolveName(UUID uuid) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) return online.getName().getString();
        // "?" is shown when the target is offline and no name was recorded, e.g. for bounties
        // loaded from storage.
        return targetNames.getOrDefault(uuid, "?");
    }

    private static double sum(Map<UUID, Double> pool) {
        if (pool == null) return 0;
        double total = 0;
        // Plain double addition; totals of fractional amounts may carry rounding error.
        for (double v : pool.values()) total += v;
        return total;
    }
}
