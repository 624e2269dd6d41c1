package org.obtatra.rs_economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.junit.jupiter.api.Test;
import org.obtatra.rs_economy.api.EconomyAPI;

/** Slot machines, /coinflip and /lottery, driven the way players and admins drive them. */
class CasinoTest extends ServerTestBase {

    /** The only reel symbol configured, so every spin shows three of it: the jackpot. */
    private static final String DIAMOND = "\u00a74\u2666";
    /** WALL faces south and so hangs on CHEST; STAND has nothing under it. */
    private static final BlockPos CHEST = new BlockPos(2, 64, 0);
    private static final BlockPos WALL = new BlockPos(2, 64, 1);
    private static final BlockPos STAND = new BlockPos(-2, 64, 1);

    static String fmt(double value) { return Numbers.format(value); }

    static String cur() { return BalanceManager.CURRENCY; }

    ServerPlayer player(String name, double money) {
        ServerPlayer player = join(name);
        give(player, money);
        return player;
    }

    int console(String line) { return server.command(null, line); }

    /** Casino on, one reel symbol, and a spin of two 100 ms frames. */
    void casinoOn() {
        assertEquals(1, console("/rs:economy casino enable"));
        ModConfigs.CASINO_SLOTS_SYMBOLS.set(List.of(DIAMOND + " 1"));
        ModConfigs.CASINO_SPIN_FRAMES.set(2);
        ModConfigs.CASINO_SPIN_FRAME_MS.set(100);
    }

    static void hold(ServerPlayer p, Item item) { p.getInventory().setItem(0, new ItemStack(item, 16)); }

    /** Places a sign against the face and writes it; the casino picks it up within a second. */
    void sign(ServerPlayer owner, BlockPos pos, Direction face, String... lines) {
        hold(owner, Items.OAK_SIGN);
        assertEquals(InteractionResult.SUCCESS, server.place(owner, pos, face));
        assertTrue(server.write(owner, pos, lines));
    }

    ServerPlayer owner;
    ServerPlayer player;
    Container chest;

    /** Owner's "[Slots] 10 maxWin" sign on a chest holding inChest at WALL, or if null at STAND. */
    void machine(double ownerMoney, String maxWin, ItemStack inChest) throws InterruptedException {
        owner = player("Owner", ownerMoney);
        player = player("Player", 100);
        if (inChest != null) {
            hold(owner, Items.CHEST);
            assertEquals(InteractionResult.SUCCESS, server.place(owner, CHEST, Direction.UP));
            chest = (Container) server.overworld().getBlockEntity(CHEST);
            chest.setItem(0, inChest);
        }
        sign(owner, inChest == null ? STAND : WALL, inChest == null ? Direction.UP : Direction.SOUTH,
                "[Slots]", "10", maxWin, "");
        server.runFor(1200);
    }

    List<String> lines(BlockPos pos) {
        SignBlockEntity sign = (SignBlockEntity) server.overworld().getBlockEntity(pos);
        return IntStream.range(0, 4).mapToObj(i -> sign.getFrontText().getMessage(i, false).getString()).toList();
    }

    void use(ServerPlayer player, BlockPos pos) { server.use(player, pos, InteractionHand.MAIN_HAND); }

    static int count(Container c, Item item) {
        return IntStream.range(0, c.getContainerSize()).map(i -> c.getItem(i).is(item) ? c.getItem(i).getCount() : 0)
                .sum();
    }

    /** Player's and Owner's balances. */
    void money(double ofPlayer, double ofOwner) {
        assertEquals(List.of(ofPlayer, ofOwner), List.of(balance(player), balance(owner)));
    }

    static void said(ServerPlayer player, String line) {
        assertTrue(player.chat.contains(line), player.chat.toString());
    }

    /** A message whose last argument is a time left matching the regex. */
    static void assertTimed(String actual, String time, String key, Object... args) {
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = "\u0001";
        String pattern = Pattern.quote(msg(key, all)).replace("\u0001", "\\E" + time + "\\Q");
        assertTrue(actual.matches(pattern), actual);
    }

    // ---- slot machines ----------------------------------------------------

    @Test
    void slotsSignSpinsThroughItsFramesAndPaysTheTableCappedAtMaxWin() throws Exception {
        casinoOn();
        machine(1000, "50", null);
        String reels = msg("casino.sign.reels", DIAMOND + " " + DIAMOND + " " + DIAMOND);
        assertEquals(List.of(msg("casino.sign.bet", fmt(10)), msg("casino.sign.jackpot.money", fmt(50)), reels,
                msg("casino.sign.owner", "Owner")), lines(STAND));

        use(player, STAND);
        server.tick();
        // The bet is with the owner at once; one tick shows at most one of the two frames.
        money(90, 1010);
        server.runFor(500);
        // "3 ♦ 150" makes 1500, capped at the machine's 50, paid out of the owner's balance.
        money(140, 960);
        assertEquals(msg("casino.spin.jackpot", fmt(50), cur()), player.actionBar.getLast());
        said(owner, msg("casino.announce.jackpot", "Player", fmt(50), cur()));
        assertEquals(reels, lines(STAND).get(2));
    }

    @Test
    void itemJackpotComesOutOfTheChestOnlyTheOwnerMayOpenOrBreak() throws Exception {
        casinoOn();
        ModConfigs.CASINO_SLOTS_ITEM_COUNT.set(3);
        machine(1000, "50", new ItemStack(Items.DIAMOND, 5));
        said(owner, msg("casino.created.items", fmt(3)));
        assertEquals(msg("casino.sign.jackpot.item", "Diamond", fmt(3)), lines(WALL).get(1));

        use(player, WALL);
        server.runFor(500);
        assertEquals(3, count(player.getInventory(), Items.DIAMOND));
        assertEquals(2, count(chest, Items.DIAMOND));
        // The items are the prize: no money on top.
        money(90, 1010);
        assertEquals(msg("casino.spin.jackpot.item", "Diamond", fmt(3)), player.actionBar.getLast());

        use(player, CHEST);
        assertEquals(msg("casino.container.forbidden", "Owner"), last(player));
        assertFalse(server.breakBlock(player, CHEST));
        assertEquals(msg("casino.forbidden", "Owner"), last(player));
    }

    @Test
    void ownerClickShowsSummarySneakClickEditsClearedValuesRemove() throws Exception {
        casinoOn();
        machine(1000, "50", null);
        use(owner, STAND);
        assertEquals(msg("casino.owner.info", fmt(10), cur(), fmt(50), msg("casino.owner.info.money")), last(owner));
        assertEquals(1000, balance(owner));

        owner.setShiftKeyDown(true);
        use(owner, STAND);
        assertEquals(msg("casino.edit"), last(owner));
        assertEquals(List.of("[Slots]", "10", "50", ""), lines(STAND));
        use(player, STAND);
        assertEquals(msg("casino.editing", "Owner"), last(player));
        assertTrue(server.write(owner, STAND, new String[] {"[Slots]", "20", "100", ""}));
        server.runFor(1200);
        said(owner, msg("casino.updated", fmt(20), cur(), fmt(100)));
        assertEquals(msg("casino.sign.bet", fmt(20)), lines(STAND).get(0));

        use(owner, STAND);
        assertTrue(server.write(owner, STAND, new String[] {"[Slots]", "", "", ""}));
        server.runFor(1200);
        assertEquals(msg("casino.removed"), last(owner));
        use(player, STAND);
        assertEquals(100, balance(player));
    }

    @Test
    void lostSpinKeepsTheBetAndMachineClosesWhenOwnerCannotCoverMaxWin() throws Exception {
        casinoOn();
        ModConfigs.CASINO_SLOTS_SYMBOLS.set(List.of("\u00a70\u25cf 1"));
        ModConfigs.CASINO_SLOTS_PAYOUTS.set(List.of("3 \u2666 150"));
        ModConfigs.CASINO_SPIN_COOLDOWN_MS.set(0);
        machine(1000, "500", null);
        use(player, STAND);
        server.runFor(500);
        assertEquals(msg("casino.spin.lost", fmt(10), cur()), player.actionBar.getLast());
        money(90, 1010);

        give(owner, 499);
        use(player, STAND);
        assertEquals(msg("casino.closed"), last(player));
        assertEquals(90, balance(player));
        assertEquals(msg("casino.sign.closed"), lines(STAND).get(3));
        String at = STAND.getX() + " " + STAND.getY() + " " + STAND.getZ();
        said(owner, msg("casino.owner.closed", at));

        give(owner, 500);
        server.runFor(1200);
        said(owner, msg("casino.owner.open", at));
        assertEquals(msg("casino.sign.owner", "Owner"), lines(STAND).get(3));
    }

    @Test
    void midSpinBreakIsRefusedAndPayoutShrinksToWhatTheOwnerHasLeft() throws Exception {
        casinoOn();
        ModConfigs.CASINO_SPIN_FRAMES.set(8);
        ModConfigs.CASINO_SPIN_COOLDOWN_MS.set(60_000);
        machine(100, "50", null);
        ServerPlayer other = player("Other", 100);

        use(player, STAND);
        use(other, STAND);
        assertEquals(msg("casino.busy"), last(other));
        assertEquals(100, balance(other));
        assertFalse(server.breakBlock(owner, STAND));
        assertEquals(msg("casino.busy"), last(owner));
        assertFalse(server.breakBlock(other, STAND));
        assertEquals(msg("casino.forbidden", "Owner"), last(other));
        give(owner, 20); // the owner spends down to 20 while the reels turn
        server.runFor(1300);
        money(110, 0);
        said(player, msg("casino.payout.capped"));
        assertEquals(msg("casino.spin.jackpot", fmt(20), cur()), player.actionBar.getLast());

        use(player, STAND);
        assertEquals(msg("casino.cooldown"), last(player));
        assertEquals(110, balance(player));
        assertTrue(server.breakBlock(owner, STAND));
        assertEquals(msg("casino.removed"), last(owner));
    }

    @Test
    void machineGoneMidSpinDoesNotSwallowTheBet() throws Exception {
        casinoOn();
        ModConfigs.CASINO_SPIN_FRAMES.set(8);
        ModConfigs.CASINO_SPIN_COOLDOWN_MS.set(0);
        machine(1000, "50", ItemStack.EMPTY);
        use(player, WALL);
        assertEquals(90, balance(player));
        server.breakBlock(owner, CHEST);
        server.runFor(1300);
        // Either the break waits for the spin (which pays 50) or the bet comes back.
        assertTrue(balance(player) >= 100, "player left with " + balance(player) + ", chat " + player.chat);

        // A sign gone without a break is found by the refresh pass before the next slow frame.
        ModConfigs.CASINO_SPIN_FRAME_MS.set(5000);
        double before = balance(player);
        double ownerBefore = balance(owner);
        use(player, WALL);
        server.overworld().removeBlock(WALL, false);
        server.runFor(1200);
        money(before, ownerBefore);
        said(player, msg("casino.refunded", fmt(10), cur()));
    }

    @Test
    void ownerEditDuringASpinIsNotOverwrittenByTheReels() throws Exception {
        casinoOn();
        ModConfigs.CASINO_SPIN_FRAMES.set(8);
        machine(1000, "50", null);
        use(player, STAND);
        owner.setShiftKeyDown(true);
        use(owner, STAND);
        server.write(owner, STAND, new String[] {"[Slots]", "20", "100", ""});
        server.runFor(2200);
        // Refused as busy, or taken as written; never judged on the reel line.
        assertTrue(owner.chat.contains(msg("casino.busy"))
                || owner.chat.contains(msg("casino.updated", fmt(20), cur(), fmt(100))), owner.chat.toString());
    }

    @Test
    void badValuesAndTheOwnerLimitAreRefusedAndDisabledCasinoDoesNotSpin() throws Exception {
        casinoOn();
        ModConfigs.CASINO_MAX_PER_PLAYER.set(1);
        owner = player("Owner", 1000);
        player = player("Player", 100);
        BlockPos lowBet = new BlockPos(10, 64, 0);
        BlockPos second = new BlockPos(14, 64, 0);
        sign(owner, lowBet, Direction.UP, "[Slots]", "5", "50", "");
        sign(owner, new BlockPos(12, 64, 0), Direction.UP, "[Slots]", "10", "5", "");
        sign(owner, STAND, Direction.UP, "[Slots]", "10", "50", "");
        sign(owner, second, Direction.UP, "[Slots]", "10", "50", "");
        server.runFor(1200);
        assertEquals(List.of(msg("casino.invalid_bet", fmt(10), fmt(10000), cur()), msg("casino.invalid_max_win"),
                msg("casino.created", fmt(10), cur(), fmt(50)), msg("casino.created.hint"), msg("casino.limit", 1)),
                owner.chat.subList(owner.chat.size() - 5, owner.chat.size()));
        use(player, lowBet);
        use(player, second);
        assertEquals(100, balance(player));

        assertEquals(1, console("/rs:economy casino disable"));
        use(player, STAND);
        assertEquals(msg("casino.disabled"), last(player));
        assertEquals(100, balance(player));
    }

    @Test
    void adminMachineByCommandPaysWithoutOwnerAndOnlyAdminsMayBreakIt() throws Exception {
        casinoOn();
        ServerPlayer admin = op("Admin");
        give(admin, 1000);
        player = player("Player", 100);
        hold(admin, Items.OAK_SIGN);
        server.place(admin, STAND, Direction.UP);
        assertEquals(0, run(admin, "/rs:economy casino_create 10 50"));
        assertEquals(msg("casino.admin.no_sign"), last(admin));
        admin.lookAt(STAND);
        assertEquals(1, run(admin, "/rs:economy casino_create 10 50"));
        assertEquals(msg("casino.admin.created", fmt(10), cur(), fmt(50)), last(admin));
        assertEquals(msg("casino.sign.owner.admin"), lines(STAND).get(3));

        use(player, STAND);
        server.runFor(500);
        assertEquals(140, balance(player));
        assertEquals(1000, balance(admin));
        assertEquals(0, EconomyAPI.getBalance(ShopEntry.NOBODY));
        assertFalse(server.breakBlock(player, STAND));
        assertEquals(msg("casino.forbidden.admin"), last(player));
        assertTrue(server.breakBlock(admin, STAND));
        assertEquals(msg("casino.removed"), last(admin));
    }

    // ---- coin flips -------------------------------------------------------

    /** Alice challenges Bob for 40, each holding 100. */
    ServerPlayer[] challenged() {
        assertEquals(1, console("/rs:economy casino enable"));
        ModConfigs.COINFLIP_STATUS.set(true);
        ServerPlayer[] pair = {player("Alice", 100), player("Bob", 100)};
        assertEquals(1, run(pair[0], "/coinflip Bob 40"));
        return pair;
    }

    static ServerPlayer winnerOf(ServerPlayer[] pair) { return balance(pair[0]) > balance(pair[1]) ? pair[0] : pair[1]; }

    @Test
    void acceptMovesTheStakeToTheWinnerAndTheRakeIsAllTheTwoLose() {
        ServerPlayer[] p = challenged();
        assertEquals(msg("coinflip.expires", 60), last(p[1]));
        assertEquals(100, balance(p[0]));
        assertEquals(1, run(p[1], "/coinflip accept"));
        ServerPlayer winner = winnerOf(p);
        ServerPlayer loser = winner == p[0] ? p[1] : p[0];
        assertEquals(List.of(140.0, 60.0), List.of(balance(winner), balance(loser)));
        assertEquals(msg("coinflip.won", loser.getName().getString(), fmt(80), cur()), last(winner));
        assertEquals(msg("coinflip.lost", winner.getName().getString(), fmt(40), cur()), last(loser));
        assertEquals(0, run(p[1], "/coinflip accept"));
        assertEquals(msg("coinflip.none.incoming"), last(p[1]));

        ModConfigs.COINFLIP_RAKE_PERCENT.set(10.0);
        give(p[0], 100);
        give(p[1], 100);
        assertEquals(1, run(p[0], "/coinflip Bob 40"));
        assertEquals(1, run(p[1], "/coinflip accept"));
        assertEquals(192, balance(p[0]) + balance(p[1]), 1e-9);
        assertEquals(132, balance(winnerOf(p)), 1e-9);
    }

    @Test
    void challengeEndsWithoutMoneyOnDenyCancelExpiryOrLogout() throws Exception {
        ServerPlayer[] p = challenged();
        assertEquals(1, run(p[1], "/coinflip deny"));
        assertEquals(msg("coinflip.deny.target", "Alice"), last(p[1]));
        assertEquals(msg("coinflip.deny.challenger", "Bob"), last(p[0]));
        assertEquals(1, run(p[0], "/coinflip Bob 40"));
        assertEquals(1, run(p[0], "/coinflip cancel"));
        assertEquals(msg("coinflip.cancel.challenger", "Bob"), last(p[0]));
        assertEquals(msg("coinflip.cancel.target", "Alice"), last(p[1]));

        ModConfigs.COINFLIP_EXPIRY_SECONDS.set(1);
        assertEquals(1, run(p[0], "/coinflip Bob 40"));
        assertEquals(msg("coinflip.expires", 1), last(p[1]));
        server.runFor(1600);
        assertEquals(msg("coinflip.expired.challenger", "Bob"), last(p[0]));
        assertEquals(msg("coinflip.expired.target", "Alice"), last(p[1]));
        assertEquals(0, run(p[1], "/coinflip accept"));

        ServerPlayer carol = player("Carol", 100);
        assertEquals(1, run(p[0], "/coinflip Bob 40"));
        server.leave(p[1]);
        assertEquals(msg("coinflip.left", "Bob"), last(p[0]));
        assertEquals(1, run(p[0], "/coinflip Carol 40"));
        server.leave(p[0]);
        assertEquals(msg("coinflip.left", "Alice"), last(carol));
        assertEquals(0, run(carol, "/coinflip accept"));
        assertEquals(msg("coinflip.none.incoming"), last(carol));
        assertEquals(List.of(100.0, 100.0, 100.0), List.of(balance(carol), balance(p[0]), balance(p[1])));
    }

    @Test
    void unplayableChallengesAreRefusedAndShortAcceptTakesNothing() {
        ServerPlayer[] p = challenged();
        ServerPlayer alice = p[0], bob = p[1];
        ServerPlayer carol = player("Carol", 100);
        assertEquals(0, run(alice, "/coinflip Carol 40"));
        assertEquals(msg("coinflip.pending.self"), last(alice));
        assertEquals(0, run(carol, "/coinflip Bob 40"));
        assertEquals(msg("coinflip.pending.target", "Bob"), last(carol));
        assertEquals(0, run(carol, "/coinflip Carol 40"));
        assertEquals(msg("coinflip.self"), last(carol));
        assertEquals(0, run(carol, "/coinflip Alice 5"));
        assertEquals(msg("coinflip.invalid_stake", fmt(10), fmt(100000), cur()), last(carol));
        assertEquals(0, run(carol, "/coinflip Alice 150"));
        assertEquals(msg("coinflip.insufficient"), last(carol));

        give(alice, 10);
        assertEquals(0, run(bob, "/coinflip accept"));
        assertEquals(msg("coinflip.insufficient"), last(alice));
        assertEquals(msg("coinflip.insufficient.other", "Alice"), last(bob));
        give(alice, 100);
        give(bob, 10);
        assertEquals(0, run(bob, "/coinflip accept"));
        assertEquals(msg("coinflip.insufficient"), last(bob));
        assertEquals(msg("coinflip.insufficient.other", "Bob"), last(alice));
        assertEquals(List.of(100.0, 10.0), List.of(balance(alice), balance(bob)));

        give(bob, 100);
        assertEquals(1, console("/rs:economy casino disable"));
        assertEquals(0, run(bob, "/coinflip accept"));
        assertEquals(msg("coinflip.disabled"), last(bob));
    }

    // ---- lottery ----------------------------------------------------------

    void lotteryOn(int itemChance) {
        assertEquals(1, console("/rs:economy lottery enable"));
        ModConfigs.LOTTERY_ITEM_CHANCE.set(itemChance);
        ModConfigs.LOTTERY_ITEMS.set(List.of("minecraft:diamond 8 1"));
    }

    static String beforeLast(ServerPlayer player) { return player.chat.get(player.chat.size() - 2); }

    @Test
    void ticketsOfTwoPlayersAreDrawnAndTheWinnerTakesThePot() {
        lotteryOn(0);
        ServerPlayer alice = player("Alice", 1000);
        ServerPlayer bob = player("Bob", 1000);
        assertEquals(1, run(alice, "/lottery buy 2"));
        assertTimed(last(alice), "59m \\d+s", "lottery.bought", 2, fmt(200), cur(), 2);
        assertEquals(1, run(bob, "/lottery buy"));
        assertEquals(List.of(800.0, 900.0), List.of(balance(alice), balance(bob)));
        assertEquals(1, run(alice, "/lottery"));
        assertTimed(last(alice), "59m \\d+s", "lottery.info.tickets", 3, 2);

        assertEquals(1, console("/rs:economy lottery_draw"));
        ServerPlayer winner = balance(alice) > 800 ? alice : bob;
        assertEquals(winner == alice ? 1100 : 1200, balance(winner));
        assertEquals(2000, balance(alice) + balance(bob));
        String prize = msg("lottery.prize.money", fmt(300), cur());
        assertEquals(msg("lottery.admin.drawn", winner.getName().getString(), prize), server.console.getLast());
        said(winner, msg("lottery.won", prize));
        said(bob, msg("lottery.announce.drawn", winner.getName().getString(), prize));
    }

    @Test
    void buyingPastLimitOrBalanceIsRefusedAndADrawBelowTheMinimumIsPostponed() {
        lotteryOn(0);
        ServerPlayer alice = player("Alice", 1000);
        ServerPlayer bob = player("Bob", 50);
        assertEquals(0, run(bob, "/lottery buy"));
        assertEquals(msg("lottery.insufficient", fmt(100), cur()), last(bob));
        run(alice, "/lottery buy");
        assertEquals(0, console("/rs:economy lottery_draw"));
        assertTimed(server.console.getLast(), "59m \\d+s", "lottery.admin.postponed", 1, 2);
        assertTimed(last(alice), "59m \\d+s", "lottery.announce.postponed", 1, 2);
        run(alice, "/lottery info");
        assertTimed(last(alice), "59m \\d+s", "lottery.info.tickets", 1, 1);
        assertEquals(1, run(alice, "/lottery buy 9"));
        assertEquals(0, run(alice, "/lottery buy"));
        assertEquals(msg("lottery.max_tickets", 10, 10), last(alice));
        assertEquals(0, balance(alice));
        assertEquals(1, console("/rs:economy lottery_draw"));
        assertEquals(1000, balance(alice));

        assertEquals(1, console("/rs:economy lottery disable"));
        assertEquals(0, run(alice, "/lottery buy"));
        assertEquals(msg("lottery.disabled"), last(alice));
        assertEquals(1000, balance(alice));
    }

    @Test
    void itemDrawPaysItemOnlineAndOfflineWinnerGetsMoneyAtOnceItemAtLogin() {
        lotteryOn(100);
        ServerPlayer alice = player("Alice", 1000);
        run(alice, "/lottery buy 2");
        assertEquals(1, console("/rs:economy lottery_draw"));
        assertEquals(8, count(alice.getInventory(), Items.DIAMOND));
        // Without lottery_item_keeps_pot the 200 leave the economy.
        assertEquals(800, balance(alice));
        said(alice, msg("lottery.won", msg("lottery.prize.item", fmt(8), "Diamond")));

        ModConfigs.LOTTERY_ITEM_KEEPS_POT.set(true);
        run(alice, "/lottery buy 2");
        server.leave(alice);
        assertEquals(1, console("/rs:economy lottery_draw"));
        String prize = msg("lottery.prize.item.money", fmt(8), "Diamond", fmt(200), cur());
        assertEquals(msg("lottery.admin.drawn", "Alice", prize), server.console.getLast());
        assertEquals(800, EconomyAPI.getBalance(alice.getUUID()));

        ServerPlayer back = join("Alice");
        said(back, msg("lottery.won.away"));
        said(back, msg("lottery.won", prize));
        assertEquals(8, count(back.getInventory(), Items.DIAMOND));
        assertEquals(800, balance(back));
        server.leave(back);
        ServerPlayer again = join("Alice");
        assertFalse(again.chat.contains(msg("lottery.won.away")), again.chat.toString());
        assertEquals(0, count(again.getInventory(), Items.DIAMOND));
    }

    @Test
    void priceAndIntervalSetAndRestartKeepsTheRoundWithWhatWasPaid() {
        lotteryOn(0);
        assertEquals(1, console("/rs:economy lottery_set_price 50"));
        assertEquals(msg("lottery.admin.price", fmt(50), cur()), server.console.getLast());
        run(player("Alice", 1000), "/lottery buy 3");
        console("/rs:economy lottery_set_price 80");
        assertEquals(1, console("/rs:economy lottery_set_interval 5"));
        assertEquals(msg("lottery.admin.interval", 5), server.console.getLast());
        // Only the running round knows the 5 minutes now; a fresh round would take 60.
        ModConfigs.LOTTERY_INTERVAL_MINUTES.set(60);
        restart();

        ServerPlayer alice = join("Alice");
        assertEquals(850, balance(alice));
        run(alice, "/lottery info");
        // The round keeps the 150 that was paid, whatever the price now says.
        assertEquals(msg("lottery.info.round", fmt(80), cur(), fmt(150)), beforeLast(alice));
        assertTimed(last(alice), "(4m \\d+s|5m 0s)", "lottery.info.tickets", 3, 3);
        assertEquals(1, console("/rs:economy lottery_draw"));
        assertEquals(1000, balance(alice));
    }
}
