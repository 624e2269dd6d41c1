package org.obtatra.rs_economy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * The slot machine sign. See {@link Signs} for the shared sign helpers.
 *
 * <p>The owner's balance is the house: every payout spends the owner's money,
 * and a machine whose owner can no longer cover its maximum win refuses to
 * play.</p>
 *
 * <p><b>Animation.</b> A spin takes the bet at once, then walks the reel line
 * of the sign for a few frames. Only once the last frame shows the result is
 * the spin settled.</p>
 *
 * <p><b>Item jackpot.</b> When every reel shows the jackpot symbol and the
 * attached container holds items, the first item found in it is paid out
 * instead of money.</p>
 */
public class CasinoManager {
    /** First line keyword of a casino sign. */
    public static final String KEYWORD = "slots";
    private static final String KEYWORD_LABEL = "[Slots]";
    private static final String ANY_SYMBOL = "*";

    /** How often the manager scans for finished edits and refreshes signs. */
    private static final long CHECK_INTERVAL_MS = 1000L;
    /** Time a player has to finish editing a sign. */
    private static final long EDIT_WINDOW_MS = 120_000L;
    /** Casino signs refreshed per check. A machine's prize container can run
        dry without anyone touching the sign, so signs are redrawn on a cycle. */
    private static final int REFRESH_BATCH = 20;

    private static final int LINE_BET = 0;
    private static final int LINE_JACKPOT = 1;
    private static final int LINE_REELS = 2;
    private static final int LINE_OWNER = 3;

    private final BalanceManager balanceManager;
    private final EconomyData economyData;
    private final PlayerDirectory playerDirectory;
    private final MinecraftServer server;
    private final Random random = new Random();

    private final Map<String, CasinoEntry> machines = new HashMap<>();
    private final List<PendingEdit> pending = new ArrayList<>();
    /** Sign position → the spin running on it. */
    private final Map<String, Spin> spinning = new HashMap<>();
    /** When each player may spin again. */
    private final Map<UUID, Long> cooldown = new HashMap<>();
    /** Machines that have already reported themselves closed, so the message comes only once. */
    private final Set<String> closed = new HashSet<>();

    private long lastCheck = 0L;
    private int refreshCursor = 0;

    public CasinoManager(BalanceManager balanceManager, EconomyData economyData,
                         PlayerDirectory playerDirectory, MinecraftServer server) {
        this.balanceManager = balanceManager;
        this.economyData = economyData;
        this.playerDirectory = playerDirectory;
        this.server = server;
    }

    /** A sign being edited whose lines may still be typed in. */
    private record PendingEdit(ServerLevel level, BlockPos pos, UUID editor,
                               List<String> before, long deadline, boolean locked) {
    }

    /**
     * One symbol on the reels. {@code text} is what is drawn; {@code id} is a
     * stable plain-text key used for counting matches (the text may carry colour
     * codes, the key never does).
     */
    private record Symbol(String text, String id, int weight) {
    }

    /** One payout line: {@code factor} times the bet for a matching run. */
    private record Payout(int matches, String symbolId, double factor) {
    }

    /**
     * A spin currently walking its reels. Holds everything settlement needs, so
     * the machine disappearing mid-spin only costs a refund and never leaves
     * the bet stranded.
     */
    private static final class Spin {
        private final ServerLevel level;
        private final BlockPos pos;
        private final UUID player;
        private final double bet;
        private final List<Symbol> result;
        private final List<Symbol> symbols;
        private int frame;
        private long nextFrameAt;

        private Spin(ServerLevel level, BlockPos pos, UUID player, double bet,
                     List<Symbol> result, List<Symbol> symbols, long nextFrameAt) {
            this.level = level;
            this.pos = pos;
            this.player = player;
            this.bet = bet;
            this.result = result;
            this.symbols = symbols;
            this.nextFrameAt = nextFrameAt;
        }
    }

    /* =============================================================
       PERSISTENCE
       ============================================================= */

    public void loadMachines(Map<String, String> raw) {
        raw.forEach((key, value) -> {
            CasinoEntry entry = CasinoEntry.deserialize(value);
            if (entry != null) machines.put(key, entry);
        });
    }

    private void store(String key, CasinoEntry entry) {
        machines.put(key, entry);
        economyData.setCasinoSign(key, entry.serialize());
    }

    private void forget(String key) {
        CasinoEntry machine = machines.remove(key);
        closed.remove(key);
        // A spin cut short by the machine going away hands the bet back.
        Spin spin = spinning.remove(key);
        if (spin != null) refund(spin, machine);
        economyData.removeCasinoSign(key);
    }

    /* =============================================================
       EVENT HOOKS
       ============================================================= */

    public void onSignPlaced(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!ModConfigs.CASINO_STATUS.get()) return;
        watch(player, level, pos, false);
    }

    public void onSignOpened(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!ModConfigs.CASINO_STATUS.get()) return;
        watch(player, level, pos, false);
    }

    private void watch(ServerPlayer player, ServerLevel level, BlockPos pos, boolean locked) {
        SignBlockEntity sign = Signs.signAt(level, pos);
        // A waxed sign is a finished machine or a sign no one may edit; such signs are changed
        // only through beginEdit.
        if (sign != null && sign.isWaxed()) return; // waxed signs are not editable

        PendingEdit held = pendingAt(level, pos);
        // While an owner's locked edit is open, no one else can restart the watch and replace the
        // snapshot.
        if (held != null && held.locked() && !held.editor().equals(player.getUUID())) {
            return; // sign is locked by someone else's edit
        }

        // A missing sign is compared against four blank lines, so any text written later counts as
        // a change.
        List<String> before = sign == null
                ? List.of("", "", "", "")
                : Signs.readLines(sign);
        // At most one pending edit per position; the new one replaces the old.
        pending.remove(held);
        pending.add(new PendingEdit(level, pos, player.getUUID(), before,
                System.currentTimeMillis() + EDIT_WINDOW_MS, locked));
    }

    private PendingEdit pendingAt(ServerLevel level, BlockPos pos) {
        String posKey = Signs.key(level, pos);
        for (PendingEdit edit : pending) {
            if (Signs.key(edit.level(), edit.pos()).equals(posKey)) return edit;
        }
        return null;
    }

    /* =============================================================
       CREATION
       ============================================================= */

    /** A watched sign has just been edited — wire it up, update or remove it. */
    private void tryCreate(PendingEdit edit, SignBlockEntity sign, List<String> lines) {
        ServerLevel level = edit.level();
        BlockPos pos = edit.pos();
        String posKey = Signs.key(level, pos);
        CasinoEntry current = machines.get(posKey);
        boolean existing = current != null;

        ServerPlayer owner = server.getPlayerList().getPlayer(edit.editor());
        // Also covers an editor who has logged off before the edit was collected.
        if (owner == null || (current != null && current.admin())) {
            // An admin-owned machine is never taken over by a player edit.
            restore(level, pos, sign);
            return;
        }

        Signs.Keyword head = Signs.keyword(lines.get(LINE_BET));
        // A locked edit came from beginEdit, so the sign is treated as a casino sign whatever its
        // first line now says.
        if (!KEYWORD.equals(head.word()) && !edit.locked()) {
            // Not a casino sign. An existing machine with blank value lines is
            // removed, otherwise it is restored; any other sign is left alone.
            if (!existing) return;
            // Clearing both value lines is how an owner removes a machine through the sign text.
            if (lines.get(LINE_JACKPOT).isBlank() && lines.get(LINE_REELS).isBlank()) {
                forget(posKey);
                owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, "casino.removed")));
            } else {
                reject(owner, level, pos, sign, "casino.keyword", KEYWORD_LABEL);
            }
            return;
        }

        if (existing && lines.get(LINE_JACKPOT).isBlank() && lines.get(LINE_REELS).isBlank()) {
            forget(posKey);
            owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, "casino.removed")));
            return;
        }
        if (!ModConfigs.CASINO_STATUS.get()) {
            reject(owner, level, pos, sign, "casino.disabled");
            return;
        }
        double bet = Signs.parseValue(lines.get(LINE_JACKPOT));
        double minBet = ModConfigs.CASINO_MIN_BET.get();
        double maxBet = ModConfigs.CASINO_MAX_BET.get();
        // A maximum bet of 0 or less means no upper limit.
        if (bet <= 0 || bet < minBet || (maxBet > 0 && bet > maxBet)) {
            reject(owner, level, pos, sign, "casino.invalid_bet",
                    Numbers.format(owner, minBet),
                    maxBet > 0 ? Numbers.format(owner, maxBet) : Localization.getForPlayer(owner, "casino.no_limit"),
                    BalanceManager.CURRENCY);
            return;
        }
        double maxWin = Signs.parseValue(lines.get(LINE_REELS));
        if (maxWin <= 0 || maxWin < bet) {
            reject(owner, level, pos, sign, "casino.invalid_max_win");
            return;
        }

        int limit = ModConfigs.CASINO_MAX_PER_PLAYER.get();
        // Updating an existing machine never counts against the per-player limit.
        if (limit > 0 && !existing && countOwnedBy(owner.getUUID()) >= limit) {
            reject(owner, level, pos, sign, "casino.limit", limit);
            return;
        }

        CasinoEntry machine = new CasinoEntry(owner.getUUID(), bet, maxWin,
                ModConfigs.CASINO_SLOTS_ITEM_COUNT.get(), false);
        store(posKey, machine);
        render(sign, machine, Signs.containerFor(level, pos));
        // Waxing keeps ordinary players from editing the sign; beginEdit unwaxes it only for the
        // owner.
        sign.setWaxed(true);

        owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner,
                existing ? "casino.updated" : "casino.created",
                Numbers.format(owner, bet), BalanceManager.CURRENCY, Numbers.format(owner, maxWin))));
        if (!existing) {
            owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, "casino.created.hint")));
            // Only a machine with a container can pay its jackpot in items.
            if (Signs.containerFor(level, pos) != null) {
                owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner,
                        "casino.created.items", Numbers.format(owner, machine.itemCount()))));
            }
        }
    }

    /** Create an admin-owned machine aimed at the sign the admin is looking at. */
    public int createAdminMachine(ServerPlayer admin, double bet, double maxWin, int itemCount) {
        if (!ModConfigs.CASINO_STATUS.get()) {
            admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin, "casino.disabled")));
            return 0;
        }
        if (bet <= 0 || maxWin <= 0 || maxWin < bet) {
            admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin, "casino.invalid_max_win")));
            return 0;
        }
        ServerLevel level = admin.level() instanceof ServerLevel serverLevel ? serverLevel : null;
        BlockPos pos = Signs.signInSight(admin);
        SignBlockEntity sign = level == null || pos == null ? null : Signs.signAt(level, pos);
        if (sign == null) {
            admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin, "casino.admin.no_sign")));
            return 0;
        }

        String posKey = Signs.key(level, pos);
        // Drops any pending edit here, so the next collect pass does not overwrite the admin
        // machine with a player's text.
        pending.remove(pendingAt(level, pos));
        // Paying at least one item keeps an item jackpot from handing out nothing.
        CasinoEntry machine = new CasinoEntry(ShopEntry.NOBODY, bet, maxWin, Math.max(1, itemCount), true);
        store(posKey, machine);
        render(sign, machine, Signs.containerFor(level, pos));
        sign.setWaxed(true);

        admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin,
                "casino.admin.created", Numbers.format(admin, bet), BalanceManager.CURRENCY, Numbers.format(admin, maxWin))));
        return 1;
    }

    private void reject(ServerPlayer owner, ServerLevel level, BlockPos pos, SignBlockEntity sign,
                        String messageKey, Object... args) {
        owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, messageKey, args)));
        restore(level, pos, sign);
    }

    /** Repaint a sign that belongs to us back to what the machine says it is. */
    private void restore(ServerLevel level, BlockPos pos, SignBlockEntity sign) {
        CasinoEntry machine = machines.get(Signs.key(level, pos));
        if (machine == null) return;
        render(sign, machine, Signs.containerFor(level, pos));
        sign.setWaxed(true);
    }

    /** Reopen an existing machine's sign so the owner can change it. */
    private void beginEdit(ServerPlayer owner, ServerLevel level, BlockPos pos, CasinoEntry machine) {
        SignBlockEntity sign = Signs.signAt(level, pos);
        if (sign == null) return;
        SignCompat.edit(sign)
                .set(LINE_BET, Component.literal(KEYWORD_LABEL))
                .set(LINE_JACKPOT, Component.literal(Numbers.exact(machine.bet())))
                .set(LINE_REELS, Component.literal(Numbers.exact(machine.maxWin())))
                .set(LINE_OWNER, Component.empty())
                .commit();
        sign.setWaxed(false);
        // Watched only after the sign has been rewritten, so the snapshot holds the prefilled
        // lines. Locked, because an unchanged close must still end the edit.
        watch(owner, level, pos, true);
        // Only the owner may write the unwaxed sign while the edit is open.
        sign.setAllowedPlayerEditor(owner.getUUID());
        SignCompat.openFrontEditor(owner, sign);
        owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, "casino.edit")));
    }

    /* =============================================================
       USE
       ============================================================= */

    /**
     * Right click on a casino sign or on a container wired to one.
     *
     * @param play whether the click should trigger a spin.
     * @return {@code true} if the click was ours.
     */
    public boolean handleUse(ServerPlayer player, ServerLevel level, BlockPos pos, boolean play) {
        String posKey = Signs.key(level, pos);
        CasinoEntry machine = machines.get(posKey);
        if (machine == null) {
            return handleContainerUse(player, level, pos);
        }
        // The sign is a machine, so the click still counts as ours when it should not spin.
        if (!play) return true; // ours, but not a spin

        PendingEdit held = pendingAt(level, pos);
        if (held != null && held.locked() && !held.editor().equals(player.getUUID())) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player,
                    "casino.editing", ownerName(machine))));
            return true;
        }
        if (!ModConfigs.CASINO_STATUS.get()) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "casino.disabled")));
            return true;
        }

        Container container = Signs.containerFor(level, pos);
        boolean owned = !machine.admin() && player.getUUID().equals(machine.owner());

        // Only one spin per sign, because the reel line and the Spin record are keyed by position.
        // The owner's edit waits too, as the animation would write its reels into the edit form.
        if (spinning.containsKey(posKey)) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "casino.busy")));
            return true;
        }
        if (owned && player.isShiftKeyDown()) {
            beginEdit(player, level, pos, machine);
            return true;
        }
        // Owners who may not play their own machine get a summary of it instead.
        if (owned && !ModConfigs.CASINO_OWNER_PLAY.get()) {
            Item prize = container == null ? null : Signs.firstItemIn(container);
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "casino.owner.info",
                    Numbers.format(player, machine.bet()), BalanceManager.CURRENCY,
                    Numbers.format(player, machine.maxWin()),
                    prize == null
                            ? Localization.getForPlayer(player, "casino.owner.info.money")
                            : ItemLookup.displayName(prize))));
            refresh(level, pos, machine, container);
            return true;
        }

        long now = System.currentTimeMillis();
        Long ready = cooldown.get(player.getUUID());
        if (ready != null && now < ready) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "casino.cooldown")));
            return true;
        }
        // Checked against the maximum win, not the bet: an owner who cannot cover the largest
        // possible payout keeps the machine closed.
        if (!machine.admin() && balanceManager.getBalance(machine.owner()) < machine.maxWin()) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "casino.closed")));
            refresh(level, pos, machine, container);
            return true;
        }
        List<Symbol> symbols = symbols();
        if (symbols.isEmpty()) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "casino.disabled")));
            return true;
        }
        // The bet is taken before any reel is rolled. From here on the money sits with the owner
        // (or is gone, for an admin machine) until settle or refund moves it again.
        if (!balanceManager.subtractBalance(player.getUUID(), machine.bet())) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "casino.insufficient")));
            return true;
        }
        // The owner's balance is the house, so the bet lands there at once; settle later pays
        // winnings back out of that same balance.
        if (!machine.admin()) balanceManager.addBalance(machine.owner(), machine.bet());

        int reels = Math.max(1, ModConfigs.CASINO_SLOTS_REELS.get());
        List<Symbol> result = new ArrayList<>(reels);
        for (int i = 0; i < reels; i++) {
            result.add(roll(symbols));
        }
        // The cooldown starts when the spin starts, not when it settles.
        cooldown.put(player.getUUID(), now + ModConfigs.CASINO_SPIN_COOLDOWN_MS.get());
        // The first animation frame is due one frame interval from now; the result is already
        // fixed and only gets revealed by the frames.
        spinning.put(posKey, new Spin(level, pos, player.getUUID(), machine.bet(), result,
                symbols, now + ModConfigs.CASINO_SPIN_FRAME_MS.get()));
        return true;
    }

    /* =============================================================
       ANIMATION
       ============================================================= */

    /**
     * Walk every spinning reel one frame further. The frame interval is
     * measured in real time, not in ticks.
     */
    private void advanceSpins(long now) {
        if (spinning.isEmpty()) return;
        int frames = Math.max(1, ModConfigs.CASINO_SPIN_FRAMES.get());
        long frameMs = ModConfigs.CASINO_SPIN_FRAME_MS.get();

        Iterator<Map.Entry<String, Spin>> it = spinning.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Spin> entry = it.next();
            Spin spin = entry.getValue();
            if (now < spin.nextFrameAt) continue;

            SignBlockEntity sign = Signs.signAt(spin.level, spin.pos);
            CasinoEntry machine = machines.get(entry.getKey());
            // Either the sign is gone or the machine record was forgotten. The bet is handed back
            // instead of being settled against a machine that no longer exists.
            if (sign == null || machine == null) {
                // The machine was broken up mid-spin — make the player whole.
                refund(spin, machine);
                it.remove();
                continue;
            }

            // Frames before the last show random symbols; the final frame shows the stored result.
            spin.frame++;
            if (spin.frame < frames) {
                List<Symbol> frame = new ArrayList<>(spin.result.size());
                for (int i = 0; i < spin.result.size(); i++) {
                    frame.add(roll(spin.symbols));
                }
                writeReels(sign, frame);
                spin.nextFrameAt = now + frameMs;
                continue;
            }

            // The last frame shows the real result, then the spin is settled.
            writeReels(sign, spin.result);
            // Removed before settle so that refresh, which skips positions that are still
            // spinning, redraws the sign during settlement.
            it.remove();
            settle(spin, machine);
        }
    }

    /** Pay out a finished spin and refresh the sign. */
    private void settle(Spin spin, CasinoEntry machine) {
        ServerPlayer player = server.getPlayerList().getPlayer(spin.player);
        Container container = Signs.containerFor(spin.level, spin.pos);
        boolean jackpot = isJackpot(spin.result);
        Item prize = container == null ? null : Signs.firstItemIn(container);

        // The item jackpot pays only when the player is still online to receive the items;
        // otherwise the spin falls through to the money payout below.
        if (jackpot && player != null && prize != null) {
            payItems(player, machine, container, prize);
            refresh(spin.level, spin.pos, machine, container);
            return;
        }

        double factor = factorFor(spin.result);
        if (factor <= 0) {
            if (player != null) {
                confirm(player, "casino.spin.lost", Numbers.format(player, spin.bet), BalanceManager.CURRENCY);
            }
            refresh(spin.level, spin.pos, machine, container);
            return;
        }

        // The win is capped at the machine's maximum. With a bet of 10, a factor of 5 and a
        // maximum win of 30, the payout is 30, not 50.
        double payout = Math.min(spin.bet * factor, machine.maxWin());
        boolean capped = false;
        if (!machine.admin()) {
            // Never pay more than the owner can cover right now.
            double available = balanceManager.getBalance(machine.owner());
            // An owner may have spent money since the spin began, so the payout shrinks to
            // whatever is left and the player is told it was capped.
            if (available < payout) {
                payout = available;
                capped = true;
            }
            balanceManager.subtractBalance(machine.owner(), payout);
        }
        balanceManager.addBalance(spin.player, payout);

        if (player != null) {
            confirm(player, jackpot ? "casino.spin.jackpot" : "casino.spin.won",
                    Numbers.format(player, payout), BalanceManager.CURRENCY);
            if (capped) {
                player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "casino.payout.capped")));
            }
        }
        if (jackpot) {
            announce("casino.announce.jackpot", nameOf(spin.player),
                    Numbers.format(payout), BalanceManager.CURRENCY);
        }
        refresh(spin.level, spin.pos, machine, container);
    }

    /**
     * Hand over a real prize: the matching items leave the container and go to
     * the player.
     */
    private void payItems(ServerPlayer player, CasinoEntry machine, Container container, Item prize) {
        int stock = Signs.countIn(container, prize);
        List<ItemStack> payload = Signs.take(container, prize, Math.min(machine.itemCount(), stock));
        int given = 0;
        for (ItemStack stack : payload) given += stack.getCount();

        if (Signs.give(player, payload)) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "casino.dropped")));
        }
        confirm(player, "casino.spin.jackpot.item", ItemLookup.displayName(prize), Numbers.format(player, given));
        announce("casino.announce.jackpot.item",
                player.getName().getString(), ItemLookup.displayName(prize),
                Numbers.format(given));
    }

    private void refund(Spin spin, CasinoEntry machine) {
        // Reverses the bet transfer made in handleUse. When the machine record is already gone,
        // the owner is not charged and the player is still repaid.
        if (machine != null && !machine.admin()) {
            balanceManager.subtractBalance(machine.owner(), spin.bet);
        }
        balanceManager.addBalance(spin.player, spin.bet);
        ServerPlayer player = server.getPlayerList().getPlayer(spin.player);
        if (player != null) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "casino.refunded",
                    Numbers.format(player, spin.bet), BalanceManager.CURRENCY)));
        }
    }

    /** Outcome feedback in the action bar, if enabled. */
    private static void confirm(ServerPlayer player, String key, Object... args) {
        if (!ModConfigs.CASINO_SPIN_FEEDBACK.get()) return;
        player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, key, args)), true);
    }

    private void announce(String key, Object... args) {
        if (!ModConfigs.CASINO_ANNOUNCE_JACKPOT.get()) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, key, args)));
        }
    }

    /* =============================================================
       ODDS
       ============================================================= */

    /** Parse the configured reel set. Unparseable entries are skipped, not fatal. */
    private List<Symbol> symbols() {
        List<Symbol> symbols = new ArrayList<>();
        for (String line : ModConfigs.CASINO_SLOTS_SYMBOLS.get()) {
            String[] parts = line.strip().split("\\s+");
            if (parts.length == 0 || parts[0].isBlank()) continue;
            // A missing weight counts as 1. An unparseable weight becomes 0 and the symbol is
            // skipped.
            int weight = parts.length > 1 ? parseInt(parts[1]) : 1;
            if (weight <= 0) continue;
            symbols.add(new Symbol(parts[0], plain(parts[0]), weight));
        }
        return symbols;
    }

    /** Parse the payout table. */
    private List<Payout> payouts() {
        List<Payout> payouts = new ArrayList<>();
        for (String line : ModConfigs.CASINO_SLOTS_PAYOUTS.get()) {
            String[] parts = line.strip().split("\\s+");
            if (parts.length < 3) continue;
            int matches = parseInt(parts[0]);
            double factor;
            try {
                // Accepts a decimal comma as well as a point.
                factor = Double.parseDouble(parts[2].replace(',', '.'));
            } catch (NumberFormatException e) {
                continue;
            }
            if (matches <= 0 || factor <= 0) continue;
            payouts.add(new Payout(matches, plain(parts[1]), factor));
        }
        return payouts;
    }

    /** Weighted pick of one reel symbol. */
    private Symbol roll(List<Symbol> symbols) {
        int total = 0;
        for (Symbol s : symbols) total += s.weight();
        // Each symbol takes a slice of [0, total) as wide as its weight. With weights 3 and 1,
        // picks 0 to 2 land on the first symbol and pick 3 on the second, so the first comes up
        // three times in four. Callers only pass a non-empty list of positive weights, so total is
        // at least 1.
        int pick = random.nextInt(total);
        for (Symbol s : symbols) {
            pick -= s.weight();
            if (pick < 0) return s;
        }
        // Reached only if the weights no longer add up to the drawn total; the loop above always
        // returns first otherwise.
        return symbols.getLast();
    }

    /** Multiplier for a spin: the best matching payout line, or {@code 0} for a miss. */
    private double factorFor(List<Symbol> result) {
        double best = 0;
        // Only the single best matching line counts; factors are never added together.
        for (Payout payout : payouts()) {
            // "*" means any symbol: the line pays if some symbol shows at least the required
            // number of times. With reels A A B and "2 * 3", A appears twice, so the factor is 3.
            if (ANY_SYMBOL.equals(payout.symbolId())) {
                for (Symbol symbol : result) {
                    if (countOf(result, symbol.id()) >= payout.matches()) {
                        best = Math.max(best, payout.factor());
                        break;
                    }
                }
            } else if (countOf(result, payout.symbolId()) >= payout.matches()) {
                best = Math.max(best, payout.factor());
            }
        }
        return best;
    }

    /** The jackpot is the configured symbol filling every reel. */
    private boolean isJackpot(List<Symbol> result) {
        String jackpot = plain(ModConfigs.CASINO_SLOTS_JACKPOT_SYMBOL.get());
        // A blank jackpot symbol disables the jackpot, so a symbol whose plain id is empty can
        // never trigger it.
        if (jackpot.isBlank()) return false;
        for (Symbol symbol : result) {
            if (!symbol.id().equals(jackpot)) return false;
        }
        return true;
    }

    private static int countOf(List<Symbol> result, String symbolId) {
        int count = 0;
        for (Symbol symbol : result) {
            if (symbol.id().equals(symbolId)) count++;
        }
        return count;
    }

    /** Strip colour codes and surrounding whitespace for symbol comparison. */
    private static String plain(String text) {
        // Drops each section sign together with the character after it, so coloured and plain
        // spellings of a symbol compare equal.
        return text.replaceAll("§.", "").strip();
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.strip());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /* =============================================================
       CONTAINER PROTECTION
       ============================================================= */

    /** Clicking a container wired to somebody else's machine is not yours to do. */
    private boolean handleContainerUse(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!ModConfigs.CASINO_PROTECT_CONTAINER.get()) return false;
        for (BlockPos signPos : machineSignsOn(level, pos)) {
            CasinoEntry machine = machines.get(Signs.key(level, signPos));
            // Admin machines don't protect their containers, and owners and admins are let
            // through.
            if (machine == null || machine.admin() || mayAdminister(player, machine)) continue;
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player,
                    "casino.container.forbidden", ownerName(machine))));
            return true;
        }
        return false;
    }

    /* =============================================================
       BREAK
       ============================================================= */

    /**
     * Breaks a machine's sign or container. A stranger is refused; the owner
     * and admins may break it and the machine is removed with it.
     *
     * @return {@code true} to cancel the break
     */
    public boolean handleBreak(Player player, ServerLevel level, BlockPos pos) {
        String posKey = Signs.key(level, pos);
        CasinoEntry machine = machines.get(posKey);
        if (machine != null) {
            if (!mayAdminister(player, machine)) {
                deny(player, machine);
                return true;
            }
            // Breaking is refused mid-spin so the spin can finish and settle instead of ending in
            // a refund.
            if (spinning.containsKey(posKey)) {
                // Not while a spin is running.
                player.sendSystemMessage(Component.literal(Localization.getForPlayer(asServerPlayer(player),
                        "casino.busy")));
                return true;
            }
            forget(posKey);
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(asServerPlayer(player), "casino.removed")));
            return false;
        }

        List<BlockPos> attached = machineSignsOn(level, pos);
        for (BlockPos signPos : attached) {
            CasinoEntry attachedMachine = machines.get(Signs.key(level, signPos));
            // The block is kept if any attached machine belongs to someone else; nothing is
            // forgotten until every attached machine has passed the check.
            if (attachedMachine != null && !mayAdminister(player, attachedMachine)) {
                deny(player, attachedMachine);
                return true;
            }
            // As with the sign itself, the block stays until a running spin has settled; forgetting
            // the machine now would end the spin in a refund.
            if (spinning.containsKey(Signs.key(level, signPos))) {
                player.sendSystemMessage(Component.literal(Localization.getForPlayer(asServerPlayer(player),
                        "casino.busy")));
                return true;
            }
        }
        for (BlockPos signPos : attached) {
            String attachedKey = Signs.key(level, signPos);
            if (machines.containsKey(attachedKey)) forget(attachedKey);
        }
        return false;
    }

    private void deny(Player player, CasinoEntry machine) {
        ServerPlayer target = asServerPlayer(player);
        player.sendSystemMessage(Component.literal(machine.admin()
                ? Localization.getForPlayer(target, "casino.forbidden.admin")
                : Localization.getForPlayer(target, "casino.forbidden", ownerName(machine))));
    }

    private boolean mayAdminister(Player player, CasinoEntry machine) {
        // Admin machines can be administered only by admins, never by the player who placed the
        // sign.
        if (machine.admin()) return ShopCompat.isAdmin(player);
        return player.getUUID().equals(machine.owner()) || ShopCompat.isAdmin(player);
    }

    /**
     * Machine signs standing on top of or beside either half of the container
     * at the given position ({@link Signs#containerHalves} covers both halves of
     * a double-wide container). A sign only counts if it is actually attached to
     * that half.
     */
    private List<BlockPos> machineSignsOn(ServerLevel level, BlockPos containerPos) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos half : Signs.containerHalves(level, containerPos)) {
            List<BlockPos> candidates = new ArrayList<>(5);
            candidates.add(half.above());
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                candidates.add(half.relative(direction));
            }
            for (BlockPos candidate : candidates) {
                if (!machines.containsKey(Signs.key(level, candidate))) continue;
                // The sign must really hang on this half, not just sit next to it while belonging
                // to a different container.
                if (!half.equals(Signs.containerPosFor(level, candidate))) continue;
                found.add(candidate);
            }
        }
        return found;
    }

    private String ownerName(CasinoEntry machine) {
        ServerPlayer online = server.getPlayerList().getPlayer(machine.owner());
        if (online != null) return online.getName().getString();
        String known = playerDirectory.nameOf(machine.owner());
        return known != null ? known : machine.owner().toString();
    }

    private String nameOf(UUID playerId) {
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        if (online != null) return online.getName().getString();
        String known = playerDirectory.nameOf(playerId);
        // Unlike ownerName, an unknown player appears as "?" rather than as a UUID.
        return known != null ? known : "?";
    }

    private static ServerPlayer asServerPlayer(Player player) {
        return player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
    }

    private int countOwnedBy(UUID owner) {
        return (int) machines.values().stream().filter(m -> m.owner().equals(owner)).count();
    }

    /* =============================================================
       TICK
       ============================================================= */

    /** Advances spins; edits and signs are checked once per check interval. */
    public void tick() {
        long now = System.currentTimeMillis();
        advanceSpins(now);
        // Spins advance on every tick; the slower work runs at most once per check interval.
        if (now - lastCheck < CHECK_INTERVAL_MS) return;
        lastCheck = now;
        collectEdits(now);
        refreshSlice();
        // Expired cooldowns are pruned so the map does not keep growing with players who have
        // stopped spinning.
        cooldown.values().removeIf(ready -> ready < now);
    }

    /**
     * Handle watched signs: changed text is processed, while expired or
     * abandoned edits are put back as they were.
     */
    private void collectEdits(long now) {
        for (int i = 0; i < pending.size(); i++) {
            PendingEdit edit = pending.get(i);
            SignBlockEntity sign = Signs.signAt(edit.level(), edit.pos());
            // An edit that runs past its time limit is dropped and the sign is repainted from the
            // machine record.
            if (sign == null || now > edit.deadline()) {
                // Stepping back one index keeps the loop from skipping the entry that slides into
                // this slot.
                pending.remove(i--);
                if (sign != null) restore(edit.level(), edit.pos(), sign);
                continue;
            }

            List<String> lines = Signs.readLines(sign);
            boolean changed = !lines.equals(edit.before());
            // A locked edit ends when the game releases the editor, even if nothing was typed.
            boolean finished = edit.locked() && sign.getPlayerWhoMayEdit() == null;
            if (!changed && !finished) continue;

            pending.remove(i--);
            if (changed) {
                tryCreate(edit, sign, lines);
            } else {
                // The editor closed the sign without changing it.
                restore(edit.level(), edit.pos(), sign);
            }
        }
    }

    /**
     * Refresh a slice of the machines' signs, rotating through the whole set
     * across checks. A prize container that runs dry, or an owner who empties
     * their wallet, shows on the sign without anybody having to click it first.
     */
    private void refreshSlice() {
        if (machines.isEmpty()) return;
        List<Map.Entry<String, CasinoEntry>> entries = new ArrayList<>(machines.entrySet());
        // The entry order of the map may change between checks, so the rotation is approximate;
        // the cursor only wraps once it runs off the end.
        if (refreshCursor >= entries.size()) refreshCursor = 0;
        int end = Math.min(refreshCursor + REFRESH_BATCH, entries.size());
        for (int i = refreshCursor; i < end; i++) {
            Map.Entry<String, CasinoEntry> entry = entries.get(i);
            ServerLevel level = Signs.levelOf(server, entry.getKey());
            BlockPos pos = Signs.posOf(entry.getKey());
            // Unloaded signs are skipped rather than forgotten; only a loaded position with no
            // sign removes the machine.
            if (level == null || pos == null || !level.isLoaded(pos)) continue;
            if (Signs.signAt(level, pos) == null) {
                forget(entry.getKey());
                continue;
            }
            refresh(level, pos, entry.getValue(), Signs.containerFor(level, pos));
        }
        refreshCursor = end;
    }

    /* =============================================================
       SIGN DRAWING
       ============================================================= */

    /** Draw the sign fresh: all four lines. */
    private void render(SignBlockEntity sign, CasinoEntry machine, Container container) {
        List<Symbol> symbols = symbols();
        SignCompat.edit(sign)
                .set(LINE_BET, betLine(machine))
                .set(LINE_JACKPOT, jackpotLine(machine, container))
                .set(LINE_REELS, reelLine(idleReels(symbols)))
                .set(LINE_OWNER, houseLine(machine))
                .commit();
    }

    /**
     * Keep the sign up to date between spins.
     *
     * <p>Commits only when a line actually changed. The reel line is never
     * touched here: it only changes while a spin walks it.</p>
     */
    private void refresh(ServerLevel level, BlockPos pos, CasinoEntry machine, Container container) {
        SignBlockEntity sign = Signs.signAt(level, pos);
        if (sign == null) return;
        String posKey = Signs.key(level, pos);
        // A spinning sign or one being edited is left alone, so a redraw cannot overwrite
        // animation frames or text being typed.
        if (spinning.containsKey(posKey) || pendingAt(level, pos) != null) return;

        SignCompat.Edit edit = SignCompat.edit(sign);
        edit.set(LINE_JACKPOT, jackpotLine(machine, container));
        edit.set(LINE_OWNER, houseLine(machine));
        if (edit.changed()) edit.commit();
        warnOwner(posKey, pos, machine);
    }

    /**
     * Tell the owner once when a machine stops being funded, and once when it is
     * funded again, provided they are online to be told.
     */
    private void warnOwner(String posKey, BlockPos pos, CasinoEntry machine) {
        if (machine.admin()) return;
        String coordinates = pos.getX() + " " + pos.getY() + " " + pos.getZ();
        boolean broke = balanceManager.getBalance(machine.owner()) < machine.maxWin();
        if (!broke) {
            // The reopen message goes only to an owner who was earlier told the machine was
            // closed.
            if (closed.remove(posKey)) notifyOwner(machine, "casino.owner.open", coordinates);
        } else if (!closed.contains(posKey)) {
            // Closed is recorded only after the owner has actually been told, so an offline owner
            // hears of it on a later refresh.
            if (notifyOwner(machine, "casino.owner.closed", coordinates)) closed.add(posKey);
        }
    }

    /** @return whether the owner was online and could be told. */
    private boolean notifyOwner(CasinoEntry machine, String key, Object... args) {
        ServerPlayer owner = server.getPlayerList().getPlayer(machine.owner());
        if (owner == null) return false;
        owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, key, args)));
        return true;
    }

    /** Repaint just the reel row, for one animation frame. */
    private void writeReels(SignBlockEntity sign, List<Symbol> symbols) {
        SignCompat.edit(sign).set(LINE_REELS, reelLine(symbols)).commit();
    }

    private static Component betLine(CasinoEntry machine) {
        return Component.literal(Localization.get("casino.sign.bet", Numbers.format(machine.bet())));
    }

    /**
     * The money jackpot, or the first item in the container together with the
     * number of items paid out.
     */
    private static Component jackpotLine(CasinoEntry machine, Container container) {
        Item prize = container == null ? null : Signs.firstItemIn(container);
        if (prize == null) {
            return Component.literal(Localization.get("casino.sign.jackpot.money",
                    Numbers.format(machine.maxWin())));
        }
        return Component.literal(Localization.get("casino.sign.jackpot.item",
                ItemLookup.displayName(prize), Numbers.format(machine.itemCount())));
    }

    private Component houseLine(CasinoEntry machine) {
        if (machine.admin()) {
            return Component.literal(Localization.get("casino.sign.owner.admin"));
        }
        if (balanceManager.getBalance(machine.owner()) < machine.maxWin()) {
            return Component.literal(Localization.get("casino.sign.closed"));
        }
        return Component.literal(Localization.get("casino.sign.owner", ownerName(machine)));
    }

    /** The reels as their symbol texts, separated by spaces. */
    private static Component reelLine(List<Symbol> symbols) {
        StringBuilder reels = new StringBuilder();
        for (Symbol symbol : symbols) {
            if (reels.length() > 0) reels.append(' ');
            reels.append(symbol.text());
        }
        return Component.literal(Localization.get("casino.sign.reels", reels.toString()));
    }

    /** While idle, the reels show the first configured symbols in order. */
    private List<Symbol> idleReels(List<Symbol> symbols) {
        int reels = Math.max(1, ModConfigs.CASINO_SLOTS_REELS.get());
        List<Symbol> idle = new ArrayList<>(reels);
        if (symbols.isEmpty()) return idle; // no symbols configured
        for (int i = 0; i < reels; i++) {
            // With fewer symbols than reels, the last symbol fills the remaining reels.
            idle.add(symbols.get(Math.min(i, symbols.size() - 1)));
        }
        return idle;
    }
}
