/*
 * Drives the economy mod end to end on a server booted by ServerTestBase. Each test joins players,
 * types commands or fires host events such as kills, respawns, dimension changes and ticks. It
 * then checks balances through EconomyAPI, chat lines, sent scoreboard packets and the files under
 * the run folder's config/rs_economy. Expected chat is built with msg, so assertions compare which
 * locale key and arguments were chosen rather than fixed wording. Several tests set ModConfigs
 * values directly before acting, and restart() reboots on the same run folder, so only saved files
 * carry state across it.
 */
package org.obtatra.rs_economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.StandInServer;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetObjectivePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.DisplaySlot;

import org.junit.jupiter.api.Test;
import org.obtatra.rs_economy.api.EconomyAPI;

/**
 * Balances, payments, daily reward, leaderboard, bounties, sidebar, admin commands, API, languages
 * and completion, driven the way a server runs them: typed commands and host events on the
 * stand-in server, checked by balances, chat lines, packets and files.
 */
class CoreTest extends ServerTestBase {

    /**
     * The two method codes of ClientboundSetObjectivePacket, compared against the lists
     * objectivePackets returns.
     */
    private static final int ADD = ClientboundSetObjectivePacket.METHOD_ADD;
    private static final int REMOVE = ClientboundSetObjectivePacket.METHOD_REMOVE;

    /** The methods of the sidebar objective packets the player received, in order. */
    private static List<Integer> objectivePackets(ServerPlayer player) {
        // Keeps send order, so a test can require exactly one ADD or a final REMOVE. Callers clear
        // connection.sent first when only packets from one event should count.
        return player.connection.sent.stream().filter(ClientboundSetObjectivePacket.class::isInstance)
                .map(p -> ((ClientboundSetObjectivePacket) p).getMethod()).toList();
    }

    /** The chat lines a command produced for the player. */
    private List<String> chatOf(ServerPlayer player, String line) {
        // The chat size is taken before the command, so only the lines that this command appended
        // are returned.
        int before = player.chat.size();
        run(player, line);
        // subList is a live view of player.chat, which later commands keep growing, so it is
        // copied.
        return new ArrayList<>(player.chat.subList(before, player.chat.size()));
    }

    private Path config(String file) {
        // runDir is a fresh temporary folder for each test, so any file read here was written by
        // the mod during this test.
        return runDir.resolve("config").resolve("rs_economy").resolve(file);
    }

    private String configFile() throws Exception {
        // Returned as raw text, and assertions look for whole rendered lines such as currency =
        // "Gold".
        return Files.readString(config("rs_economy-common.toml"));
    }

    // ---- one test per feature ----------------------------------------------

    @Test
    void loadsWritesConfigAndLocalesAndRestartKeepsBalancesNamesAndBounties() throws Exception {
        // The first boot writes the default config and locale files, so their defaults can be read
        // back before anything else runs.
        String toml = configFile();
        assertTrue(toml.contains("currency = \"Coins\""), toml);
        assertTrue(toml.contains("daily_reward_max = 500"), toml);
        assertTrue(Files.readString(config("locales/locale_en_US.properties")).contains("balance.info="));

        ServerPlayer alice = join("Alice");
        join("Bob");
        give(alice, 1000);
        // Placing the bounty takes 200 from Alice's 1000, which is why 800 is expected after the
        // restart.
        assertEquals(1, run(alice, "/bounty Bob 200"));

        restart();
        alice = join("Alice");
        assertEquals(800, balance(alice));
        // Bob is offline and unknown to the new server's profile cache: only the saved names know him.
        assertEquals(1, run(alice, "/pay Bob 50"));
        // pay.send_offline rather than pay.send, because Bob has not joined the new server.
        assertEquals(msg("pay.send_offline", "50", "Coins", "Bob"), last(alice));
        ServerPlayer bob = join("Bob");
        // The 50 paid while he was offline is there when he joins.
        assertEquals(50, balance(bob));
        // The bounty placed before the restart survived it.
        assertEquals(200, EconomyAPI.getBounty(bob.getUUID()));
    }

    @Test
    void balanceShowsOwnAndOnlyGameMastersLookUpOthers() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer admin = op("Admin");
        give(alice, 250);
        assertEquals(1, run(alice, "/balance"));
        assertEquals(msg("balance.info", "250", "Coins"), last(alice));

        // A non-operator asking for someone else's balance gets 0 and no chat line that reveals
        // the amount.
        assertEquals(0, run(bob, "/balance Alice"));
        assertFalse(last(bob).contains("250"), last(bob));

        // Alice leaves first, so the admin lookup has to work for an offline player. It is typed
        // in lower case but answered with the saved name "Alice".
        server.leave(alice);
        assertEquals(1, run(admin, "/balance alice"));
        assertEquals(msg("balance.admin.info", "Alice", "250", "Coins"), last(admin));
        // An unknown name returns 0 with admin.unknown_player.
        assertEquals(0, run(admin, "/balance Nobody"));
        assertEquals(msg("admin.unknown_player", "Nobody"), last(admin));
    }

    @Test
    void payReachesOnlineAndOfflinePlayers() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer leaving = join("Carol");
        UUID carol = leaving.getUUID();
        // Carol leaves before any payment, so she is offline for the second /pay.
        server.leave(leaving);
        give(alice, 100);

        assertEquals(1, run(alice, "/pay Bob 30"));
        assertEquals(msg("pay.send", "30", "Coins", "Bob"), last(alice));
        assertEquals(msg("pay.receive", "30", "Coins", "Alice"), last(bob));
        assertEquals(30, balance(bob));

        // Typed as "carol" but reported as "Carol", so the offline name match ignores case and
        // replies with the stored spelling.
        assertEquals(1, run(alice, "/pay carol 20"));
        assertEquals(msg("pay.send_offline", "20", "Coins", "Carol"), last(alice));
        assertEquals(20, EconomyAPI.getBalance(carol));
        // 100 - 30 - 20 = 50.
        assertEquals(50, balance(alice));
    }

    @Test
    void dailyRewardOnceADayWithinBoundsEvenAcrossRestart() {
        ServerPlayer alice = join("Alice");
        assertEquals(1, run(alice, "/daily_reward"));
        double reward = balance(alice);
        // The reward lies within the default bounds 100 to 500 and is a whole number. Math.rint
        // leaves whole numbers unchanged.
        assertTrue(reward >= 100 && reward <= 500 && reward == Math.rint(reward), "reward " + reward);
        // The success line formats the amount through Numbers.format, the same path as balances.
        assertEquals(msg("daily_reward.success", Numbers.format(reward), "Coins"), last(alice));

        // A second claim on the same day returns 0 and changes nothing.
        assertEquals(0, run(alice, "/daily_reward"));
        assertEquals(msg("daily_reward.claimed"), last(alice));
        // The claim record is saved, so after a restart the claim is still refused and the balance
        // stays equal to the first reward.
        restart();
        alice = join("Alice");
        assertEquals(0, run(alice, "/daily_reward"));
        assertEquals(reward, balance(alice));
    }

    @Test
    void leaderboardRanksRichestFirstPageByPage() {
        ServerPlayer viewer = null;
        // Eleven players P01 to P11 with balances 10 to 110. The viewer P01 is the poorest and
        // lands last.
        for (int i = 1; i <= 11; i++) {
            ServerPlayer p = join(String.format("P%02d", i));
            give(p, i * 10);
            if (i == 1) viewer = p;
        }
        List<String> expected = new ArrayList<>(List.of(msg("leaderboard.header", 1, 2)));
        // Page one holds ten entries. Rank r is P(12-r) with (12-r)*10, so rank 1 is P11 with 110
        // and rank 10 is P02 with 20.
        for (int rank = 1; rank <= 10; rank++) {
            expected.add(msg("leaderboard.entry", rank, String.format("P%02d", 12 - rank), String.valueOf((12 - rank) * 10), "Coins"));
        }
        assertEquals(expected, chatOf(viewer, "/leaderboard"));
        // The eleventh entry spills onto page 2 of 2, which holds only P01 with 10.
        assertEquals(List.of(msg("leaderboard.header", 2, 2), msg("leaderboard.entry", 11, "P01", "10", "Coins")),
                chatOf(viewer, "/leaderboard 2"));
        // Page 3 of 2 yields only the invalid-page line, with no header.
        assertEquals(List.of(msg("leaderboard.page.invalid", 3, 2)), chatOf(viewer, "/leaderboard 3"));
    }

    @Test
    void bountyPlacedQueriedListedAndClaimedByTheKiller() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        give(alice, 1000);

        // Placing the bounty takes the stake from the placer: 1000 - 300 = 700.
        assertEquals(1, run(alice, "/bounty Bob 300"));
        assertEquals(700, balance(alice));
        // Amounts are passed to msg as doubles here, so the expected line depends on Localization
        // formatting 300.0 exactly as the mod does.
        assertEquals(msg("bounty.placed.self", 300.0, "Coins", "Bob", 300.0), last(alice));
        assertTrue(bob.chat.contains(msg("bounty.placed.victim", 300.0, "Coins")), bob.chat.toString());

        // /bounty with a name and no amount only queries.
        run(carol, "/bounty Bob");
        assertEquals(msg("bounty.query", "Bob", 300.0, "Coins"), last(carol));
        // The list shows the amount as the string "300" and the never-expires text, because no
        // expiry has been configured.
        assertEquals(List.of(msg("bounty.list.header", 1, 1),
                        msg("bounty.list.entry", 1, "Bob", "300", "Coins", msg("bounty.list.expiry.never"))),
                chatOf(carol, "/bounty list"));

        // kill takes the victim first and the killer second. Carol killed Bob, so she is paid the
        // 300.
        server.kill(bob, carol);
        assertEquals(300, balance(carol));
        assertTrue(carol.chat.contains(msg("bounty.claim", 300.0, "Coins", "Bob")), carol.chat.toString());
        assertEquals(0, EconomyAPI.getBounty(bob.getUUID()));
        // The claim does not refund the placer, so Alice stays at 700.
        assertEquals(700, balance(alice));
    }

    @Test
    void expiredBountyIsRefundedToItsOfflineContributorOnTick() throws Exception {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        give(alice, 1000);
        run(alice, "/bounty Bob 200");
        // Stopping saves economy_data.json, which is edited below while no server is running.
        server.stop();

        Path data = config("economy_data.json");
        JsonObject json = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        // Bob's expiry is set to one minute in the past, so the bounty is already expired when the
        // next boot loads it.
        json.getAsJsonObject("bountyExpiries").addProperty(bob.getUUID().toString(), System.currentTimeMillis() - 60_000);
        Files.writeString(data, json.toString());

        // The server is booted directly rather than through restart(), because it is already
        // stopped.
        server = StandInServer.boot(runDir);
        // Nobody joins or asks: the tick alone has to purge and refund.
        server.runFor(1100);
        // Alice gets back the 200 she staked although she never rejoined: 800 + 200 = 1000.
        assertEquals(1000, EconomyAPI.getBalance(alice.getUUID()));
        assertEquals(0, EconomyAPI.getBounty(bob.getUUID()));
    }

    @Test
    void sidebarOnJoinRespawnAndDimensionChangeRefreshedOnIntervalToggleSurvivesRestart() {
        ServerPlayer alice = join("Alice");
        // Joining sends exactly one objective ADD, plus a display packet that puts it in the
        // sidebar slot.
        assertEquals(List.of(ADD), objectivePackets(alice));
        assertTrue(alice.connection.sent.stream().anyMatch(p -> p instanceof ClientboundSetDisplayObjectivePacket d
                && d.getSlot() == DisplaySlot.SIDEBAR));

        // The recorded packets are cleared so that only those caused by the respawn are counted.
        // respawn returns a new player object, which replaces alice.
        alice.connection.sent.clear();
        alice = server.respawn(alice);
        assertEquals(List.of(ADD), objectivePackets(alice));
        alice.connection.sent.clear();
        // A dimension change sends one more ADD, just as a respawn does.
        server.changeDimension(alice, Level.NETHER);
        assertEquals(List.of(ADD), objectivePackets(alice));

        give(alice, 777);
        String balanceLine = msg("scoreboard.line.balance", "777", "Coins");
        // The new balance is not shown on each tick. The balance line appears only on the tick
        // that completes a full configured interval; with an interval of 20, ticks 1 to 19 show
        // nothing and tick 20 shows it.
        int interval = ModConfigs.SCOREBOARD_UPDATE_INTERVAL.get();
        for (int i = 1; i < interval; i++) server.tick();
        assertFalse(showsLine(alice, balanceLine));
        server.tick();
        assertTrue(showsLine(alice, balanceLine));

        assertEquals(1, run(alice, "/scoreboard_toggle"));
        assertEquals(msg("scoreboard.toggle.hidden"), last(alice));
        // Hiding removes the objective, so a REMOVE is the last objective packet sent.
        assertEquals(REMOVE, objectivePackets(alice).getLast());

        restart();
        alice = join("Alice");
        // The hidden choice is saved, so after the restart joining sends no objective at all.
        assertEquals(List.of(), objectivePackets(alice));
        run(alice, "/scoreboard_toggle");
        assertEquals(msg("scoreboard.toggle.shown"), last(alice));
        assertEquals(List.of(ADD), objectivePackets(alice));
    }

    private static boolean showsLine(ServerPlayer player, String text) {
        // A score packet matches only if its optional display component renders to exactly the
        // given text. An absent display counts as no match.
        return player.connection.sent.stream().anyMatch(p -> p instanceof ClientboundSetScorePacket s
                && s.display().map(c -> c.getString().equals(text)).orElse(false));
    }

    @Test
    void adminBalanceCurrencyRewardAndModuleSwitches() throws Exception {
        ServerPlayer admin = op("Admin");
        ServerPlayer bob = join("Bob");
        // A non-operator's admin command returns 0 and leaves the balance untouched.
        assertEquals(0, run(bob, "/rs:economy set Bob 1000"));
        assertEquals(0, balance(bob));

        // Set, add and remove in turn: 100 + 50 - 30 = 120.
        assertEquals(1, run(admin, "/rs:economy set Bob 100"));
        assertEquals(msg("admin.balance.set", "Bob", "100", "Coins"), last(admin));
        assertEquals(1, run(admin, "/rs:economy add Bob 50"));
        assertEquals(msg("admin.balance.add", "50", "Coins", "Bob"), last(admin));
        assertEquals(1, run(admin, "/rs:economy remove Bob 30"));
        assertEquals(msg("admin.balance.remove", "30", "Coins", "Bob"), last(admin));
        // Removing more than the balance is refused rather than clamped, so Bob keeps 120.
        assertEquals(0, run(admin, "/rs:economy remove Bob 500"));
        assertEquals(msg("admin.balance.remove.insufficient"), last(admin));
        assertEquals(120, balance(bob));

        // The rename applies at once to later messages and is written to the TOML file.
        assertEquals(1, run(admin, "/rs:economy rename Gold"));
        assertEquals(msg("admin.rename", "Gold"), last(admin));
        run(bob, "/balance");
        assertEquals(msg("balance.info", "120", "Gold"), last(bob));
        assertTrue(configFile().contains("currency = \"Gold\""));

        // The command refuses a minimum above the maximum.
        assertEquals(0, run(admin, "/rs:economy set_daily_reward 9 3"));
        assertEquals(msg("admin.dailyreward.invalid"), last(admin));
        // Equal bounds fix the reward at exactly 7, so Bob's claim makes 120 + 7 = 127.
        assertEquals(1, run(admin, "/rs:economy set_daily_reward 7 7"));
        run(bob, "/daily_reward");
        assertEquals(127, balance(bob));

        // With the leaderboard disabled, Bob gets 0 and the disabled line, but the operator's
        // /leaderboard still returns 1.
        assertEquals(1, run(admin, "/rs:economy leaderboard disable"));
        assertEquals(0, run(bob, "/leaderboard"));
        assertEquals(msg("leaderboard.disabled"), last(bob));
        assertEquals(1, run(admin, "/leaderboard"));
        // Any word other than enable or disable is refused.
        assertEquals(0, run(admin, "/rs:economy leaderboard maybe"));
        assertEquals(msg("admin.leaderboard.invalid"), last(admin));

        // Disabling bounties refuses new ones without charging anything, so Bob stays at 127.
        assertEquals(1, run(admin, "/rs:economy bounty disable"));
        assertEquals(0, run(bob, "/bounty Admin 100"));
        assertEquals(msg("bounty.disabled"), last(bob));
        assertEquals(127, balance(bob));

        // Disabling the scoreboard sends a REMOVE to online players and blocks /scoreboard_toggle.
        assertEquals(1, run(admin, "/rs:economy scoreboard disable"));
        assertEquals(REMOVE, objectivePackets(bob).getLast());
        assertEquals(0, run(bob, "/scoreboard_toggle"));
        assertEquals(msg("scoreboard.disabled"), last(bob));

        // These four switches are checked only through the lines they leave in the TOML file.
        for (String sw : List.of("trade disable", "shop disable", "lottery enable", "casino enable")) {
            assertEquals(1, run(admin, "/rs:economy " + sw), sw);
        }
        String toml = configFile();
        for (String line : List.of("trade_status = false", "shop_status = false", "lottery_status = true", "casino_status = true")) {
            assertTrue(toml.contains(line), line);
        }
    }

    @Test
    void adminBountyMinimumExpirySetAndRemove() {
        ServerPlayer admin = op("Admin");
        ServerPlayer alice = join("Alice");
        join("Bob");
        give(alice, 1000);

        // Raising the minimum to 500 makes a 300 bounty fail with bounty.min.
        assertEquals(1, run(admin, "/rs:economy bounty_set_min 500"));
        assertEquals(msg("bounty.admin.min", "500", "Coins"), last(admin));
        assertEquals(0, run(alice, "/bounty Bob 300"));
        assertEquals(msg("bounty.min", 500.0, "Coins"), last(alice));

        assertEquals(1, run(admin, "/rs:economy bounty_set_expiry 2"));
        // With expiry set, the list entry carries bounty.list.expiry with the arguments 2 and 0
        // instead of the never text.
        assertEquals(msg("bounty.admin.expiry", 2), last(admin));
        assertEquals(1, run(alice, "/bounty Bob 600"));
        assertTrue(chatOf(alice, "/bounty list").contains(
                msg("bounty.list.entry", 1, "Bob", "600", "Coins", msg("bounty.list.expiry", 2, 0))));

        // Overwriting refunds the player's stake.
        assertEquals(1, run(admin, "/rs:economy bounty_set Bob 250"));
        assertEquals(msg("bounty.admin.set", "Bob", 250.0, "Coins"), last(admin));
        // Alice's 600 stake is returned in full, bringing her back to 1000.
        assertEquals(1000, balance(alice));
        // Bob's UUID is found through the server's player list, because the test kept no handle to
        // him.
        assertEquals(250, EconomyAPI.getBounty(server.getPlayerList().getPlayerByName("Bob").getUUID()));

        // Removal works once; a second removal returns 0 with bounty.admin.remove.none.
        assertEquals(1, run(admin, "/rs:economy bounty_remove Bob"));
        assertEquals(msg("bounty.admin.remove", "Bob"), last(admin));
        assertEquals(0, run(admin, "/rs:economy bounty_remove Bob"));
        assertEquals(msg("bounty.admin.remove.none", "Bob"), last(admin));

        // An expiry of 0 is reported as infinite.
        assertEquals(1, run(admin, "/rs:economy bounty_set_expiry 0"));
        assertEquals(msg("bounty.admin.expiry.infinite"), last(admin));
    }

    @Test
    void apiAnswersWhileRunningAndNothingAfterStop() {
        ServerPlayer alice = join("Alice");
        UUID id = alice.getUUID();
        // API calls act on the same balances as the commands, as the /balance line confirms.
        EconomyAPI.addBalance(id, 150);
        run(alice, "/balance");
        assertEquals(msg("balance.info", "150", "Coins"), last(alice));
        // Subtracting more than the balance returns false and changes nothing; 150 - 50 = 100
        // afterwards.
        assertFalse(EconomyAPI.subtractBalance(id, 151));
        assertTrue(EconomyAPI.subtractBalance(id, 50));
        assertEquals(100, EconomyAPI.getBalance(id));

        server.stop();
        // server is set to null so that the @AfterEach shutdown does not stop it a second time.
        server = null;
        // Once the server has stopped, reads return 0, subtraction returns false, and addBalance
        // returns without throwing.
        assertEquals(0, EconomyAPI.getBalance(id));
        assertFalse(EconomyAPI.subtractBalance(id, 1));
        EconomyAPI.addBalance(id, 5);
        assertEquals(0, EconomyAPI.getBounty(id));
    }

    @Test
    void missingLanguageFallsBackToEnglishAndEditedLocaleWinsAfterReload() throws Exception {
        // Hans's client language is de_de. He is answered with the English line and the English
        // compact unit: 2,500,000 becomes "2.5M".
        ServerPlayer hans = server.join("Hans", "de_de");
        ServerPlayer admin = op("Admin");
        give(hans, 2_500_000);
        run(hans, "/balance");
        assertEquals(msg("balance.info", "2.5M", "Coins"), last(hans));

        // Appending to the properties file overrides earlier keys, because a later duplicate key
        // wins when Properties loads. format.units replaces the unit suffixes, so M becomes Mio.
        Files.writeString(config("locales/locale_en_US.properties"),
                "\nbalance.info=Kontostand: {0} {1}\nformat.units=K,Mio,Mrd,Bio\n", StandardOpenOption.APPEND);
        // reload reads the edited locale without a restart.
        assertEquals(1, run(admin, "/rs:economy reload"));
        assertEquals(msg("admin.reload"), last(admin));
        run(hans, "/balance");
        // A literal string, because msg would still render the bundled wording.
        assertEquals("Kontostand: 2.5Mio Coins", last(hans));
    }

    @Test
    void completionOffersOnlineAndOfflinePlayerNames() {
        ServerPlayer bob = join("Bob");
        join("Alice");
        // Andy joins and leaves at once, so he is known only as an offline name.
        server.leave(join("Andy"));
        List<String> names = server.suggest(bob, "/pay A");
        // For the prefix "A", both the online Alice and the offline Andy are offered, and Bob, who
        // does not match, is not.
        assertTrue(names.containsAll(List.of("Alice", "Andy")), names.toString());
        assertFalse(names.contains("Bob"), names.toString());
    }

    @Test
    void completionOffersItemIdsThatTheCommandAccepts() {
        ServerPlayer admin = op("Admin");
        List<String> items = server.suggest(admin, "/rs:economy shop_create dia");
        // Matched by suffix, so the check passes whether or not the suggestion carries a
        // namespace.
        String diamond = items.stream().filter(s -> s.endsWith("diamond")).findFirst().orElse(null);
        assertNotNull(diamond, items.toString());
        // Typed as offered, the id parses and the command goes on to look for the sign.
        run(admin, "/rs:economy shop_create " + diamond + " 1 10");
        // Reaching no_sign shows that the item id was accepted, since the command goes on to its
        // sign check.
        assertEquals(msg("shop.admin.no_sign"), last(admin));
    }

    // ---- rules the features rest on ----------------------------------------

    @Test
    void payChecksAmountThenReceiverThenSelfThenFunds() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        give(alice, 10);
        // The order of checks is shown by refusals: an amount of 0 fails before the unknown name
        // is checked, an unknown name fails before funds are checked, and "ALICE" is caught as
        // self despite its case.
        assertEquals(0, run(alice, "/pay Nobody 0"));
        assertEquals(msg("pay.invalid"), last(alice));
        assertEquals(0, run(alice, "/pay Nobody 500"));
        assertEquals(msg("pay.unknown_player", "Nobody"), last(alice));
        assertEquals(0, run(alice, "/pay ALICE 500"));
        assertEquals(msg("pay.self"), last(alice));
        assertEquals(0, run(alice, "/pay Bob 500"));
        assertEquals(msg("pay.insufficient"), last(alice));
        // None of the refusals moved any money.
        assertEquals(10, balance(alice));
        assertEquals(0, balance(bob));
    }

    @Test
    void bountyOnSelfRefusedOnlyPlayerKillersClaimRefundPolicyAndServerBountiesNotRefunded() {
        ServerPlayer admin = op("Admin");
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        give(alice, 1000);
        // A bounty on oneself is refused.
        assertEquals(0, run(alice, "/bounty Alice 200"));
        assertEquals(msg("bounty.self"), last(alice));

        ModConfigs.BOUNTY_REFUND_ON_EXPIRY.set(false);
        assertEquals(1, run(alice, "/bounty Bob 200"));
        // Neither a death with no killer nor a self-kill claims the bounty, which stays at 200.
        server.kill(bob, null);
        server.kill(bob, bob);
        assertEquals(200, EconomyAPI.getBounty(bob.getUUID()));
        // With refund on expiry switched off, an admin removal returns nothing, so Alice stays at
        // 800.
        assertEquals(1, run(admin, "/rs:economy bounty_remove Bob"));
        assertEquals(800, balance(alice));
        assertEquals(0, EconomyAPI.getBounty(bob.getUUID()));

        ModConfigs.BOUNTY_REFUND_ON_EXPIRY.set(true);
        // A bounty set by an admin has no player stake, so removing it with refunds on must not
        // credit anyone.
        run(admin, "/rs:economy bounty_set Bob 500");
        run(admin, "/rs:economy bounty_remove Bob");
        // Nobody may have been paid back money the server put up: Alice is still the only balance.
        assertEquals(List.of(msg("leaderboard.header", 1, 1), msg("leaderboard.entry", 1, "Alice", "800", "Coins")),
                chatOf(alice, "/leaderboard"));
    }

    @Test
    void dailyRewardBoundsAreTakenInEitherOrderAndMayBeEqual() {
        // The bounds are given in reverse, and the reward still falls between 200 and 400.
        ModConfigs.DAILY_REWARD_MIN.set(400);
        ModConfigs.DAILY_REWARD_MAX.set(200);
        ServerPlayer alice = join("Alice");
        assertEquals(1, run(alice, "/daily_reward"));
        assertTrue(balance(alice) >= 200 && balance(alice) <= 400, "reward " + balance(alice));

        ModConfigs.DAILY_REWARD_MIN.set(Integer.MAX_VALUE);
        // With both bounds at Integer.MAX_VALUE, the reward must be exactly that value.
        ModConfigs.DAILY_REWARD_MAX.set(Integer.MAX_VALUE);
        ServerPlayer bob = join("Bob");
        assertEquals(1, run(bob, "/daily_reward"));
        assertEquals(Integer.MAX_VALUE, balance(bob));
    }

    @Test
    void numbersCompactWithThreeFiguresRoundIntoTheNextUnitAndFollowTheConfig() {
        // Values below the default threshold print as they are. Above it, three significant
        // figures are kept: 1234 gives 1.23k, 12,345 gives 12.3k and 123,456 gives 123k.
        assertEquals("999.5", Numbers.format(999.5));
        assertEquals("1.23k", Numbers.format(1234));
        assertEquals("12.3k", Numbers.format(12_345));
        assertEquals("123k", Numbers.format(123_456));
        assertEquals("2k", Numbers.format(2000));
        assertEquals("-1.5k", Numbers.format(-1500));
        // 999,499 rounds to 999k, but 999,500 would round to 1000k and so moves up to 1M.
        assertEquals("999k", Numbers.format(999_499));
        assertEquals("1M", Numbers.format(999_500));
        assertEquals("4.28B", Numbers.format(4.28e9));
        // Beyond the largest unit, T is kept with a larger number: 5e15 gives 5000T.
        assertEquals("5000T", Numbers.format(5e15));
        // exact never compacts and drops a trailing .0.
        assertEquals("1000000", Numbers.exact(1e6));
        assertEquals("2.5", Numbers.exact(2.5));

        // Raising the threshold to 100,000 keeps 50,000 plain while 150,000 still compacts.
        ModConfigs.NUMBER_COMPACT_THRESHOLD.set(100_000);
        assertEquals("50000", Numbers.format(50_000));
        assertEquals("150k", Numbers.format(150_000));
        ModConfigs.NUMBER_COMPACT_THRESHOLD.set(100);
        // With the threshold at 100, 500 still prints plainly, because it is below the first unit.
        assertEquals("500", Numbers.format(500));
        ModConfigs.NUMBER_COMPACT.set(false);
        // With compacting switched off, even 1,500,000 prints in full.
        assertEquals("1500000", Numbers.format(1_500_000));

        // Suffix lookup ignores case ("b" gives 1e9). An unknown suffix, an empty string and null
        // all give 1.
        assertEquals(1e3, Numbers.multiplier("k"));
        assertEquals(1e6, Numbers.multiplier("M"));
        assertEquals(1e9, Numbers.multiplier("b"));
        assertEquals(1e12, Numbers.multiplier("T"));
        assertEquals(1, Numbers.multiplier("x"));
        assertEquals(1, Numbers.multiplier(""));
        assertEquals(1, Numbers.multiplier(null));
    }
}
