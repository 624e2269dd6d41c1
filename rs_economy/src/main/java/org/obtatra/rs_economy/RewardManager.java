package org.obtatra.rs_economy;

import java.time.LocalDate;
import java.util.Random;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The daily reward: once per calendar day (server time), a random whole amount between the
 * configured bounds.
 */
public class RewardManager {

    private final BalanceManager balanceManager;
    private final EconomyData economyData;
    private final Random random = new Random();

    public RewardManager(BalanceManager balanceManager, EconomyData economyData) {
        this.balanceManager = balanceManager;
        this.economyData = economyData;
    }

    /**
     * Credits today's reward.
     *
     * @return 1 when paid, 0 when the player already claimed today
     */
    public int claimDailyReward(ServerPlayer player) {
        UUID playerId = player.getUUID();
        // The date is compared as an ISO text such as 2024-05-01 in the server's default time
        // zone, so claims reset at local midnight there.
        if (hasClaimedToday(playerId)) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "daily_reward.claimed")));
            return 0;
        }

        // The config does not check min against max, so the two bounds are taken in order rather
        // than failing on a file that swapped them.
        int first = ModConfigs.DAILY_REWARD_MIN.get();
        int second = ModConfigs.DAILY_REWARD_MAX.get();
        // Swapped bounds still work: a minimum of 50 and a maximum of 10 pay between 10 and 50.
        long min = Math.min(first, second);
        long max = Math.max(first, second);
        // The bound is exclusive and computed in long, so a maximum of Integer.MAX_VALUE is still
        // reachable.
        long amount = random.nextLong(min, max + 1);

        // The day is recorded first, so a reward is never paid without the claim being saved.
        economyData.setLastDailyClaim(playerId, LocalDate.now().toString());
        // If the player list or balance code throws after this line, the day is already spent and
        // no reward is paid.
        balanceManager.addBalance(playerId, amount);
        player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "daily_reward.success",
                Numbers.format(player, amount), BalanceManager.CURRENCY)));
        return 1;
    }

    /** Whether the player's last claim was today; feeds the sidebar's daily line. */
    public boolean hasClaimedToday(UUID playerId) {
        // A player who never claimed has no stored date, and comparing from today's side turns a
        // null into false.
        return LocalDate.now().toString().equals(economyData.getLastDailyClaim(playerId));
    }
}
