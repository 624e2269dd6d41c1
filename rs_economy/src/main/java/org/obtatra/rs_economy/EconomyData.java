package org.obtatra.rs_economy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * Everything the economy keeps across restarts, in one JSON file.
 *
 * <p>The managers hold their own working state and hand every change here; each setter writes
 * the file at once, so a crash loses nothing that was already confirmed to a player. The getters
 * return copies, so a manager can never change the saved state behind this class's back.</p>
 */
public class EconomyData {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Gson instances are thread-safe, so one shared instance serves every load and save.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The file's layout. Gson fills it field by field, so a field missing from an older file keeps
     * its empty default.
     */
    private static final class Snapshot {
        Map<UUID, Double> balances = new HashMap<>();
        Map<UUID, String> playerNames = new HashMap<>();
        Map<UUID, Map<UUID, Double>> bounties = new HashMap<>();
        Map<UUID, Long> bountyExpiries = new HashMap<>();
        Map<String, String> shops = new HashMap<>();
        Map<String, String> casinoSigns = new HashMap<>();
        Map<UUID, Boolean> scoreboardVisibility = new HashMap<>();
        /** ISO date (yyyy-MM-dd) of each player's last daily reward. */
        Map<UUID, String> dailyClaims = new HashMap<>();
        Map<UUID, Integer> lotteryTickets = new HashMap<>();
        double lotteryPot;
        /** Epoch millis of the next draw; 0 while no round has been scheduled. */
        long lotteryDrawAt;
        Map<UUID, String> lotteryPending = new HashMap<>();
    }

    private final Path file;
    /**
     * This is not final because load swaps in a whole new snapshot.
     */
    private Snapshot data = new Snapshot();

    public EconomyData(Path file) {
        this.file = file;
    }

    // ---- file -------------------------------------------------------------

    /**
     * Reads the file. A missing file is a fresh world; an unreadable one is logged and the economy
     * starts empty rather than keeping the server from starting.
     */
    public void load() {
        // This resets first, so a missing or unreadable file never leaves the previous state in
        // memory.
        data = new Snapshot();
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Snapshot read = GSON.fromJson(reader, Snapshot.class);
            // An empty file parses to null.
            if (read != null) {
                // Gson builds the snapshot with its no-argument constructor, so fields absent from
                // the file keep their empty maps.
                data = read;
            }
        } catch (IOException | RuntimeException e) {
            // Gson reports malformed JSON, wrong types and bad UUIDs as runtime exceptions.
            LOGGER.error("[ObtaTra] Could not read {}, starting with empty economy data: {}", file, e.getMessage());
        }
    }

    public void save() {
        try {
            // This creates the folder on the first save, before it exists.
            Files.createDirectories(file.getParent());
            // The writer truncates the file, and every save writes the whole snapshot, not just
            // the change. So each setter costs a full rewrite.
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            // A failed save is only logged. The change stays in memory and is written out by the
            // next save that succeeds.
            LOGGER.error("[ObtaTra] Could not save {}: {}", file, e.getMessage());
        }
    }

    // ---- balances ---------------------------------------------------------

    public Map<UUID, Double> getBalances() {
        // A shallow copy is enough here because the values are immutable boxed numbers.
        return new HashMap<>(data.balances);
    }

    public void setBalance(UUID player, double balance) {
        data.balances.put(player, balance);
        save();
    }

    // ---- player names -----------------------------------------------------

    public Map<UUID, String> getPlayerNames() {
        return new HashMap<>(data.playerNames);
    }

    public void setPlayerName(UUID player, String name) {
        data.playerNames.put(player, name);
        save();
    }

    // ---- bounties ---------------------------------------------------------

    public Map<UUID, Map<UUID, Double>> getBounties() {
        Map<UUID, Map<UUID, Double>> copy = new HashMap<>();
        // The inner pools are copied as well; a shallow copy would hand out the stored pools
        // themselves, and changes to them would reach the file on the next save.
        data.bounties.forEach((target, pool) -> copy.put(target, new HashMap<>(pool)));
        return copy;
    }

    public Map<UUID, Long> getBountyExpiries() {
        return new HashMap<>(data.bountyExpiries);
    }

    /** Stores a target's whole pool; the pool is copied, since the bounty manager keeps changing its own. */
    public void setBounty(UUID target, Map<UUID, Double> pool, long expiry) {
        data.bounties.put(target, new HashMap<>(pool));
        // Pool and expiry share the target key and are always stored and removed together.
        data.bountyExpiries.put(target, expiry);
        save();
    }

    public void removeBounty(UUID target) {
        data.bounties.remove(target);
        data.bountyExpiries.remove(target);
        save();
    }

    // ---- shops and slot machines ------------------------------------------

    public Map<String, String> getShops() {
        return new HashMap<>(data.shops);
    }

    public void setShop(String key, String entry) {
        data.shops.put(key, entry);
        save();
    }

    public void removeShop(String key) {
        data.shops.remove(key);
        save();
    }

    public Map<String, String> getCasinoSigns() {
        return new HashMap<>(data.casinoSigns);
    }

    public void setCasinoSign(String key, String entry) {
        data.casinoSigns.put(key, entry);
        save();
    }

    public void removeCasinoSign(String key) {
        data.casinoSigns.remove(key);
        save();
    }

    // ---- sidebar ----------------------------------------------------------

    public Map<UUID, Boolean> getScoreboardVisibility() {
        return new HashMap<>(data.scoreboardVisibility);
    }

    public void setScoreboardVisible(UUID player, boolean visible) {
        data.scoreboardVisibility.put(player, visible);
        save();
    }

    // ---- daily reward -----------------------------------------------------

    /** The ISO date of the player's last daily reward, or null if they never claimed one. */
    public String getLastDailyClaim(UUID player) {
        // No copy is needed because strings are immutable.
        return data.dailyClaims.get(player);
    }

    public void setLastDailyClaim(UUID player, String isoDate) {
        data.dailyClaims.put(player, isoDate);
        save();
    }

    // ---- lottery ----------------------------------------------------------

    public Map<UUID, Integer> getLotteryTickets() {
        return new HashMap<>(data.lotteryTickets);
    }

    public double getLotteryPot() {
        return data.lotteryPot;
    }

    /** Epoch millis of the next draw, or 0 when no round has been scheduled yet. */
    public long getLotteryDrawAt() {
        return data.lotteryDrawAt;
    }

    /** Stores the running round as a whole, so tickets, pot and draw time always match. */
    public void setLotteryRound(Map<UUID, Integer> tickets, double pot, long drawAt) {
        // The map is replaced rather than merged, so tickets from an earlier round never carry
        // over into the new one.
        data.lotteryTickets = new HashMap<>(tickets);
        data.lotteryPot = pot;
        data.lotteryDrawAt = drawAt;
        save();
    }

    /** Prizes waiting for their winner to log in; the strings are the lottery's own format. */
    public Map<UUID, String> getLotteryPending() {
        return new HashMap<>(data.lotteryPending);
    }

    public void setLotteryPending(UUID player, String prize) {
        data.lotteryPending.put(player, prize);
        save();
    }

    public void removeLotteryPending(UUID player) {
        data.lotteryPending.remove(player);
        save();
    }
}
