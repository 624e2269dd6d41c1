package org.obtatra.rs_economy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.BlankFormat;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.protocol.game.ClientboundResetScorePacket;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * Renders the per player economy sidebar by sending the vanilla scoreboard
 * packets for a dummy objective directly to each player.
 *
 * <p>The server's own scoreboard is never touched, so every player can see a
 * sidebar of their own.</p>
 */
public class ScoreboardManager {

    /** Internal objective the sidebar renders. Not a vanilla scoreboard one. */
    private static final String OBJECTIVE_NAME = "rs_economy";

    /** Prefix of the score owner names used for the sidebar rows. */
    private static final String OWNER_PREFIX = "rseco.";

    /** Minecraft renders at most 15 sidebar rows. */
    private static final int MAX_LINES = 15;

    /** Line id that renders an empty row. */
    private static final String LINE_BLANK = "blank";

    private final BalanceManager balanceManager;
    private final RewardManager rewardManager;
    private final LeaderboardManager leaderboardManager;
    private final BountyManager bountyManager;
    private final LotteryManager lotteryManager;
    private final EconomyData economyData;
    private final MinecraftServer server;

    /** Dummy scoreboard the constructed objective belongs to; never added to the server. */
    private final Scoreboard dummyScoreboard = new Scoreboard();

    /** What each player has opted into seeing: the default from config, overridable per player. */
    private final Map<UUID, Boolean> visibility = new HashMap<>();

    /** How many rows each player's sidebar currently has, so leftover rows can be reset. */
    private final Map<UUID, Integer> displayedLines = new HashMap<>();

    /**
     * Counts ticks since the last full refresh; reset once it reaches the configured interval.
     */
    private int tickCounter = 0;

    public ScoreboardManager(BalanceManager balanceManager, RewardManager rewardManager, LeaderboardManager leaderboardManager,
                             BountyManager bountyManager, LotteryManager lotteryManager, EconomyData economyData,
                             MinecraftServer server) {
        this.balanceManager = balanceManager;
        this.rewardManager = rewardManager;
        this.leaderboardManager = leaderboardManager;
        this.bountyManager = bountyManager;
        this.lotteryManager = lotteryManager;
        this.economyData = economyData;
        this.server = server;
    }

    /** Primes the in memory visibility picks with the stored per player overrides. */
    public void loadVisibility(Map<UUID, Boolean> stored) {
        visibility.putAll(stored);
    }

    /**
     * Whether the given player is opted into the sidebar.
     *
     * <p>The global config switch is the ceiling: when the admin disables the
     * scoreboard everywhere, no per player store entry can turn it back on.</p>
     */
    public boolean isVisibleFor(UUID playerId) {
        if (!ModConfigs.SCOREBOARD_STATUS.get()) {
            return false;
        }
        return visibility.getOrDefault(playerId, ModConfigs.SCOREBOARD_DEFAULT_VISIBLE.get());
    }

    /** Records a player's own pick, persists it and applies it immediately. */
    public void setVisibleFor(ServerPlayer player, boolean visible) {
        visibility.put(player.getUUID(), visible);
        economyData.setScoreboardVisible(player.getUUID(), visible);
        refresh(player);
    }

    /**
     * Renders the sidebar for one player, or removes it if they are opted out
     * or the global module switch is off.
     */
    public void refresh(ServerPlayer player) {
        // A player not yet or no longer connected has no channel for packets.
        if (player.connection == null) {
            return;
        }
        if (!isVisibleFor(player.getUUID())) {
            remove(player);
            return;
        }

        List<Component> lines = buildLines(player);
        // An empty list would leave only a title, so the sidebar is taken away instead.
        if (lines.isEmpty()) {
            remove(player);
            return;
        }

        Objective objective = new Objective(dummyScoreboard, OBJECTIVE_NAME, ObjectiveCriteria.DUMMY,
                buildTitle(player), ObjectiveCriteria.RenderType.INTEGER, false, null);

        // ADD is sent only the first time; sending ADD for an objective the client already has, or
        // CHANGE for one it lacks, would go wrong, hence forget() before refreshes after a respawn
        // or dimension change.
        boolean alreadyShown = displayedLines.containsKey(player.getUUID());
        player.connection.send(new ClientboundSetObjectivePacket(objective,
                alreadyShown ? ClientboundSetObjectivePacket.METHOD_CHANGE : ClientboundSetObjectivePacket.METHOD_ADD));
        if (!alreadyShown) {
            player.connection.send(new ClientboundSetDisplayObjectivePacket(DisplaySlot.SIDEBAR, objective));
        }

        Optional<NumberFormat> numberFormat = ModConfigs.SCOREBOARD_SHOW_SCORES.get()
                ? Optional.empty() : Optional.of(BlankFormat.INSTANCE);
        for (int i = 0; i < lines.size(); i++) {
            // Scores sort descending by value, so giving each row its own
            // descending score keeps the config order.
            player.connection.send(new ClientboundSetScorePacket(owner(i), OBJECTIVE_NAME, lines.size() - i,
                    Optional.of(lines.get(i)), numberFormat));
        }

        // Rows left over from an earlier, longer list have to be taken back off.
        int previous = displayedLines.getOrDefault(player.getUUID(), 0);
        // With 5 rows shown before and 3 now, slots 3 and 4 are reset.
        for (int i = lines.size(); i < previous; i++) {
            player.connection.send(new ClientboundResetScorePacket(owner(i), OBJECTIVE_NAME));
        }
        displayedLines.put(player.getUUID(), lines.size());
    }

    /** Clears a player's sidebar and our bookkeeping for them. */
    public void remove(ServerPlayer player) {
        if (player.connection == null) {
            return;
        }
        // Nothing was shown, so there is nothing to remove; this also avoids removing an objective
        // the client never received.
        if (displayedLines.remove(player.getUUID()) == null) {
            return;
        }

        // Removing the objective also clears it from the sidebar slot.
        Objective objective = new Objective(dummyScoreboard, OBJECTIVE_NAME, ObjectiveCriteria.DUMMY,
                Component.empty(), ObjectiveCriteria.RenderType.INTEGER, false, null);
        player.connection.send(new ClientboundSetObjectivePacket(objective, ClientboundSetObjectivePacket.METHOD_REMOVE));
    }

    /** Forgets the displayed sidebar state of a player without sending anything. */
    public void forget(UUID playerId) {
        displayedLines.remove(playerId);
    }

    /** Refreshes on the configured interval; called from the server tick. */
    public void tick() {
        // An interval of 1 or less refreshes on every tick.
        if (++tickCounter < ModConfigs.SCOREBOARD_UPDATE_INTERVAL.get()) {
            return;
        }
        tickCounter = 0;
        refreshAll();
    }

    /** Pushes a fresh sidebar to every online player. */
    public void refreshAll() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            refresh(player);
        }
    }

    private Component buildTitle(ServerPlayer player) {
        String configured = ModConfigs.SCOREBOARD_TITLE.get();
        // A configured title is shown as literal text and is not translated per player.
        if (configured != null && !configured.isBlank()) {
            return Component.literal(configured);
        }
        return Component.literal(Localization.getForPlayer(player, "scoreboard.title", BalanceManager.CURRENCY));
    }

    private List<Component> buildLines(ServerPlayer player) {
        UUID playerId = player.getUUID();
        List<Component> lines = new ArrayList<>();
        for (String id : ModConfigs.SCOREBOARD_LINES.get()) {
            // The cap counts rendered rows only, so dropped lines do not use up slots.
            if (lines.size() >= MAX_LINES) {
                break;
            }
            // Configured ids may be repeated; each becomes its own row.
            String line = renderLine(player, playerId, id.trim());
            if (line != null) {
                lines.add(Component.literal(line));
            }
        }
        return lines;
    }

    /**
     * Renders one configured line, or returns null to drop it.
     *
     * <p>Ids with conditional content never take up vertical space while their
     * subsystem is switched off; unknown ids fall through to {@code scoreboard.line.<id>}
     * and print their own id unchanged if no such key exists.</p>
     */
    private String renderLine(ServerPlayer player, UUID playerId, String id) {
        switch (id) {
            case LINE_BLANK:
                // Empty rows still need a distinct owner, which owner(i) gives each slot.
                return "";
            case "header":
                return Localization.getForPlayer(player, "scoreboard.line.header", player.getName().getString());
            case "balance":
                return Localization.getForPlayer(player, "scoreboard.line.balance",
                        Numbers.format(player, balanceManager.getBalance(playerId)), BalanceManager.CURRENCY);
            case "rank": {
                int rank = rankOf(playerId);
                // Rank 0 means the player is not in the ranking, e.g. has no balance entry.
                return rank > 0
                        ? Localization.getForPlayer(player, "scoreboard.line.rank", rank)
                        : Localization.getForPlayer(player, "scoreboard.line.rank.none");
            }
            case "bounty": {
                // Returning null drops the row, so the module leaves no gap.
                if (!ModConfigs.BOUNTY_STATUS.get()) {
                    return null;
                }
                double total = bountyManager.getTotalBounty(playerId);
                return total > 0
                        ? Localization.getForPlayer(player, "scoreboard.line.bounty", Numbers.format(player, total), BalanceManager.CURRENCY)
                        : Localization.getForPlayer(player, "scoreboard.line.bounty.none");
            }
            case "lottery":
                if (!ModConfigs.LOTTERY_STATUS.get()) {
                    return null;
                }
                return Localization.getForPlayer(player, "scoreboard.line.lottery",
                        Numbers.format(player, lotteryManager.payout()), BalanceManager.CURRENCY,
                        lotteryManager.ticketsOf(playerId), lotteryManager.timeLeft());
            case "daily":
                return rewardManager.hasClaimedToday(playerId)
                        ? Localization.getForPlayer(player, "scoreboard.line.daily.claimed")
                        : Localization.getForPlayer(player, "scoreboard.line.daily.available");
            case "online":
                return Localization.getForPlayer(player, "scoreboard.line.online",
                        server.getPlayerList().getPlayerCount(), server.getPlayerList().getMaxPlayers());
            case "footer":
                return Localization.getForPlayer(player, "scoreboard.line.footer");
            default: {
                // A custom id gets the player name, balance and currency as
                // arguments of its translation.
                String key = "scoreboard.line." + id;
                String line = Localization.getForPlayer(player, key, player.getName().getString(),
                        Numbers.format(player, balanceManager.getBalance(playerId)), BalanceManager.CURRENCY);
                // Localization returns the key itself for missing translations.
                return line.equals(key) ? id : line;
            }
        }
    }

    /** 1 based position in the richest first ranking, or 0 when unranked. */
    private int rankOf(UUID playerId) {
        // Linear scan of the whole ranking for every player on every refresh.
        List<Map.Entry<UUID, Double>> ranking = leaderboardManager.getSortedBalances();
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).getKey().equals(playerId)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static String owner(int slot) {
        // Slot number makes each owner unique within the objective, so rows do not overwrite one
        // another.
        return OWNER_PREFIX + slot;
    }
}
