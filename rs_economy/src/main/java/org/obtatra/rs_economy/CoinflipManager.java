package org.obtatra.rs_economy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * In-memory coin flips between two players.
 *
 * A challenger names a target and a stake; the target accepts or denies. No money moves until the
 * challenge is accepted, so a challenge that lapses or is turned down needs no refund. As with
 * trade offers, each player has at most one outgoing and one incoming challenge, and nothing is
 * persisted.
 */
public class CoinflipManager {

    /** Time-outs are checked at most once per this many milliseconds. */
    private static final long CHECK_INTERVAL_MS = 500L;

    /**
     * The names are stored when the challenge is made, so messages can still name a player who has
     * gone offline.
     */
    private record Challenge(UUID challenger, UUID target, String challengerName, String targetName,
                             double amount, long expiresAt) {
    }

    /**
     * Both maps always hold the same Challenge objects; every removal goes through forget so
     * neither keeps an entry the other lost.
     */
    private final Map<UUID, Challenge> byChallenger = new HashMap<>();
    private final Map<UUID, Challenge> byTarget = new HashMap<>();

    private final BalanceManager balanceManager;
    private final MinecraftServer server;
    private final Random random = new Random();
    private long lastCheck = 0L;

    public CoinflipManager(BalanceManager balanceManager, MinecraftServer server) {
        this.balanceManager = balanceManager;
        this.server = server;
    }

    /** Challenges the target to a flip for the given stake. Returns the number of challenges made. */
    public int challenge(ServerPlayer challenger, ServerPlayer target, double amount) {
        if (!enabled()) {
            tell(challenger, "coinflip.disabled");
            return 0;
        }

        if (target.getUUID().equals(challenger.getUUID())) {
            tell(challenger, "coinflip.self");
            return 0;
        }

        double min = ModConfigs.COINFLIP_MIN_STAKE.get();
        double max = ModConfigs.COINFLIP_MAX_STAKE.get();
        // A maximum of 0 means no upper limit.
        if (amount <= 0 || amount < min || (max > 0 && amount > max)) {
            tell(challenger, "coinflip.invalid_stake", Numbers.format(challenger, min),
                    max > 0 ? Numbers.format(challenger, max) : Localization.getForPlayer(challenger, "coinflip.no_limit"),
                    BalanceManager.CURRENCY);
            return 0;
        }

        // Only checked here, not reserved: the stake is taken when the target accepts.
        if (balanceManager.getBalance(challenger.getUUID()) < amount) {
            tell(challenger, "coinflip.insufficient");
            return 0;
        }

        // One outgoing challenge per challenger and one incoming per target, so accept, deny and
        // cancel need no challenge id.
        if (byChallenger.containsKey(challenger.getUUID())) {
            tell(challenger, "coinflip.pending.self");
            return 0;
        }

        if (byTarget.containsKey(target.getUUID())) {
            tell(challenger, "coinflip.pending.target", target.getName().getString());
            return 0;
        }

        int seconds = ModConfigs.COINFLIP_EXPIRY_SECONDS.get();
        // Zero marks a challenge that never times out.
        long expiresAt = seconds <= 0 ? 0L : System.currentTimeMillis() + seconds * 1000L;
        Challenge challenge = new Challenge(challenger.getUUID(), target.getUUID(),
                challenger.getName().getString(), target.getName().getString(), amount, expiresAt);
        byChallenger.put(challenge.challenger(), challenge);
        byTarget.put(challenge.target(), challenge);

        tell(challenger, "coinflip.sent", challenge.targetName(),
                Numbers.format(challenger, amount), BalanceManager.CURRENCY);
        tell(target, "coinflip.received", challenge.challengerName(),
                Numbers.format(target, amount), BalanceManager.CURRENCY);
        if (seconds > 0) {
            tell(target, "coinflip.expires", seconds);
        }
        return 1;
    }

    /** Takes both stakes and flips the coin for the challenge waiting on this player. */
    public int accept(ServerPlayer target) {
        Challenge challenge = byTarget.get(target.getUUID());
        if (challenge == null) {
            tell(target, "coinflip.none.incoming");
            return 0;
        }

        // A challenge made while enabled stays open when coinflip is switched off; it cannot be
        // accepted until both switches are on again, but it can still be denied, cancelled or
        // lapse.
        if (!enabled()) {
            tell(target, "coinflip.disabled");
            return 0;
        }

        // A challenger who left without the logout hook clearing the challenge lands here.
        ServerPlayer challenger = server.getPlayerList().getPlayer(challenge.challenger());
        if (challenger == null) {
            forget(challenge);
            tell(target, "coinflip.left", challenge.challengerName());
            return 0;
        }

        double amount = challenge.amount();
        // The challenger's stake goes back if the target's cannot follow, so a failed flip
        // leaves both balances as they were. The challenge stays open for another try.
        boolean challengerPaid = balanceManager.subtractBalance(challenge.challenger(), amount);
        // The target is charged only when the challenger's stake went through, because the second
        // subtraction is short-circuited otherwise.
        if (!challengerPaid || !balanceManager.subtractBalance(challenge.target(), amount)) {
            if (challengerPaid) balanceManager.addBalance(challenge.challenger(), amount);
            // Reaching here with challengerPaid true means the target's subtraction failed, so the
            // target is the one short of money.
            ServerPlayer shortPlayer = challengerPaid ? target : challenger;
            ServerPlayer other = challengerPaid ? challenger : target;
            tell(shortPlayer, "coinflip.insufficient");
            tell(other, "coinflip.insufficient.other", shortPlayer.getName().getString());
            return 0;
        }
        // Cleared before the payout, so a second accept cannot flip the same challenge twice.
        forget(challenge);

        boolean challengerWins = random.nextBoolean();
        ServerPlayer winner = challengerWins ? challenger : target;
        ServerPlayer loser = challengerWins ? target : challenger;
        // The rake is simply not paid out, so it leaves the economy.
        double pot = amount * 2;
        // With a stake of 100 and a rake of 5 percent the pot is 200 and the prize 190; the other
        // 10 is paid to no one.
        double prize = pot - pot * ModConfigs.COINFLIP_RAKE_PERCENT.get() / 100.0;
        balanceManager.addBalance(winner.getUUID(), prize);

        String winnerName = winner.getName().getString();
        String loserName = loser.getName().getString();
        tell(winner, "coinflip.won", loserName, Numbers.format(winner, prize), BalanceManager.CURRENCY);
        // The loser is told the stake they lost, not the prize.
        tell(loser, "coinflip.lost", winnerName, Numbers.format(loser, amount), BalanceManager.CURRENCY);
        if (ModConfigs.COINFLIP_ANNOUNCE.get()) {
            // Every online player, winner and loser included, gets the announcement, with the
            // prize formatted for that player.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                tell(player, "coinflip.announce", winnerName, loserName,
                        Numbers.format(player, prize), BalanceManager.CURRENCY);
            }
        }
        return 1;
    }

    /** Declines the challenge waiting on this player. */
    public int deny(ServerPlayer target) {
        Challenge challenge = byTarget.get(target.getUUID());
        if (challenge == null) {
            tell(target, "coinflip.none.incoming");
            return 0;
        }

        forget(challenge);
        tell(target, "coinflip.deny.target", challenge.challengerName());
        // The challenger may have left, so the message is sent only if they are online.
        tellOnline(challenge.challenger(), "coinflip.deny.challenger", challenge.targetName());
        return 1;
    }

    /** Withdraws this player's own open challenge. */
    public int cancel(ServerPlayer challenger) {
        Challenge challenge = byChallenger.get(challenger.getUUID());
        if (challenge == null) {
            tell(challenger, "coinflip.none");
            return 0;
        }

        forget(challenge);
        tell(challenger, "coinflip.cancel.challenger", challenge.targetName());
        tellOnline(challenge.target(), "coinflip.cancel.target", challenge.challengerName());
        return 1;
    }

    /** Drops any challenge the leaving player was part of and tells the other side. */
    public void onPlayerLoggedOut(UUID playerId) {
        // A player can be challenger in one flip and target in another, so both maps are checked.
        Challenge outgoing = byChallenger.get(playerId);
        if (outgoing != null) {
            forget(outgoing);
            tellOnline(outgoing.target(), "coinflip.left", outgoing.challengerName());
        }

        Challenge incoming = byTarget.get(playerId);
        if (incoming != null) {
            forget(incoming);
            tellOnline(incoming.challenger(), "coinflip.left", incoming.targetName());
        }
    }

    /**
     * Lapses timed-out challenges. They are collected first, because forget changes the map being
     * iterated.
     */
    public void tickThrottled() {
        long now = System.currentTimeMillis();
        // lastCheck starts at 0, so the first call always runs a check.
        if (now - lastCheck < CHECK_INTERVAL_MS) return;
        lastCheck = now;

        if (byChallenger.isEmpty()) return;

        List<Challenge> timedOut = new ArrayList<>();
        // Scanning one map is enough, since both hold the same challenges.
        for (Challenge challenge : byChallenger.values()) {
            // A challenge with expiresAt 0 is skipped, so it lasts until it is accepted, denied or
            // cancelled, or a player logs out.
            if (challenge.expiresAt() > 0 && now >= challenge.expiresAt()) timedOut.add(challenge);
        }
        for (Challenge challenge : timedOut) {
            forget(challenge);
            tellOnline(challenge.challenger(), "coinflip.expired.challenger", challenge.targetName());
            tellOnline(challenge.target(), "coinflip.expired.target", challenge.challengerName());
        }
    }

    /** The casino switch covers /coinflip as well, so both have to be on. */
    private static boolean enabled() {
        return ModConfigs.CASINO_STATUS.get() && ModConfigs.COINFLIP_STATUS.get();
    }

    private void forget(Challenge challenge) {
        // Each id holds at most one challenge in each map, so removing by this challenge's own ids
        // removes exactly this challenge from both.
        byChallenger.remove(challenge.challenger());
        byTarget.remove(challenge.target());
    }

    /** Tells a player by id; one who is offline gets no message. */
    private void tellOnline(UUID playerId, String key, Object... args) {
        ServerPlayer player = server.getPlayerList().getPlayer(playerId);
        if (player != null) tell(player, key, args);
    }

    private static void tell(ServerPlayer player, String key, Object... args) {
        // The text is already localized for this player, so it is sent as a literal component.
        player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, key, args)));
    }
}
