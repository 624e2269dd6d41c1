package org.obtatra.rs_economy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * The lottery: one round at a time, drawn on a fixed interval.
 *
 * <p>The round (tickets per player, the money they brought in and the draw time) is mirrored into
 * the saved data on every change, so a restart picks up the same round. A prize for a winner who
 * is offline waits there too, as {@code "<item id|-> <count> <money>"}: the money itself is paid
 * at the draw, the item and the news only at the next login.</p>
 */
public class LotteryManager {

    /** Draw time is checked at most once per this many milliseconds. */
    private static final long CHECK_INTERVAL_MS = 1000L;
    /** Stands in for the item id of a pending prize that has no item. */
    private static final String NO_ITEM = "-";

    /** What a draw handed out; {@code item} is null for a money-only prize. */
    private record Prize(UUID winner, Item item, int count, double money) {
    }

    /** One readable entry of the item list. */
    private record ItemPrize(Item item, int count, int weight) {
    }

    private final BalanceManager balanceManager;
    private final EconomyData economyData;
    private final PlayerDirectory playerDirectory;
    private final MinecraftServer server;
    /**
     * Draws and item picks both use this one generator.
     */
    private final Random random = new Random();

    private final Map<UUID, Integer> tickets;
    private double pot;
    private long drawAt;
    /**
     * Starting at 0 lets the very first tick check the draw time.
     */
    private long lastCheck = 0L;

    public LotteryManager(BalanceManager balanceManager, EconomyData economyData,
                          PlayerDirectory playerDirectory, MinecraftServer server) {
        this.balanceManager = balanceManager;
        this.economyData = economyData;
        this.playerDirectory = playerDirectory;
        this.server = server;
        // A copy of the saved tickets; every change is written back through save().
        this.tickets = new HashMap<>(economyData.getLotteryTickets());
        this.pot = economyData.getLotteryPot();
        this.drawAt = economyData.getLotteryDrawAt();
        // A fresh save has no draw time yet; the first round starts now.
        if (drawAt <= 0) reschedule();
    }

    /** Sells tickets to the player. Returns 1 when they were bought. */
    public int buy(ServerPlayer player, int count) {
        if (!ModConfigs.LOTTERY_STATUS.get()) {
            tell(player, "lottery.disabled");
            return 0;
        }

        UUID playerId = player.getUUID();
        int held = ticketsOf(playerId);
        int max = ModConfigs.LOTTERY_MAX_TICKETS.get();
        // A maximum of 0 means no limit.
        if (max > 0 && held + count > max) {
            tell(player, "lottery.max_tickets", max, held);
            return 0;
        }

        double cost = count * ModConfigs.LOTTERY_TICKET_PRICE.get();
        // A failed payment changes neither the tickets nor the round.
        if (!balanceManager.subtractBalance(playerId, cost)) {
            tell(player, "lottery.insufficient", Numbers.format(player, cost), BalanceManager.CURRENCY);
            return 0;
        }
        tickets.merge(playerId, count, Integer::sum);
        // The round keeps what was actually paid, so a price change mid-round cannot inflate it.
        pot += cost;
        save();

        tell(player, "lottery.bought", count, Numbers.format(player, cost), BalanceManager.CURRENCY,
                ticketsOf(playerId), timeLeft());
        return 1;
    }

    public int info(ServerPlayer player) {
        if (!ModConfigs.LOTTERY_STATUS.get()) {
            tell(player, "lottery.disabled");
            return 0;
        }
        tell(player, "lottery.info.round", Numbers.format(player, ModConfigs.LOTTERY_TICKET_PRICE.get()),
                BalanceManager.CURRENCY, Numbers.format(player, payout()));
        tell(player, "lottery.info.tickets", soldTickets(), ticketsOf(player.getUUID()), timeLeft());
        return 1;
    }

    /** Draws at once, under the same rules as a timed draw, and reports to the admin. */
    public int adminDraw(CommandSourceStack source) {
        ServerPlayer admin = source.getPlayer();
        Prize prize = draw();
        if (prize == null) {
            source.sendFailure(Component.literal(Localization.getForPlayer(admin, "lottery.admin.postponed",
                    soldTickets(), ModConfigs.LOTTERY_MIN_TICKETS.get(), timeLeft())));
            return 0;
        }
        String message = Localization.getForPlayer(admin, "lottery.admin.drawn",
                nameOf(prize.winner()), prizeText(admin, prize));
        source.sendSuccess(() -> Component.literal(message), true);
        return 1;
    }

    /** Moves the next draw one interval from now. */
    public void reschedule() {
        // 30 minutes put the draw 1,800,000 ms ahead; the long factor keeps the product from
        // overflowing int.
        drawAt = System.currentTimeMillis() + ModConfigs.LOTTERY_INTERVAL_MINUTES.get() * 60_000L;
        save();
    }

    /** The money prize: what the tickets brought in, less the house cut. */
    public double payout() {
        // A pot of 1000 at 90 percent pays 900.
        return pot * ModConfigs.LOTTERY_PAYOUT_PERCENT.get() / 100.0;
    }

    public int ticketsOf(UUID playerId) {
        return tickets.getOrDefault(playerId, 0);
    }

    /** The time until the draw, e.g. {@code 1h 5m} or {@code 4m 10s}; {@code 0s} once it is due. */
    public String timeLeft() {
        // 3,910,000 ms left is 3910 s, shown as "1h 5m"; 250 s is shown as "4m 10s".
        long seconds = Math.max(0L, drawAt - System.currentTimeMillis()) / 1000L;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) return hours + "h " + minutes + "m";
        if (minutes > 0) return minutes + "m " + seconds % 60 + "s";
        return seconds + "s";
    }

    /** Draws when the time has come; a switched-off lottery is never drawn on its own. */
    public void tick() {
        long now = System.currentTimeMillis();
        // The throttle runs even while the lottery is off, so turning it on never triggers a burst
        // of checks.
        if (now - lastCheck < CHECK_INTERVAL_MS) return;
        lastCheck = now;
        // Past the draw time this returns early every second while the lottery is off, and draws
        // on the first check after it is switched back on.
        if (!ModConfigs.LOTTERY_STATUS.get() || now < drawAt) return;
        draw();
    }

    /** Hands over a prize that was won while the player was away. */
    public void onPlayerLoggedIn(ServerPlayer player) {
        String pending = economyData.getLotteryPending().get(player.getUUID());
        if (pending == null) return;
        // Removed before the items are given, so a failure halfway cannot hand them out twice.
        economyData.removeLotteryPending(player.getUUID());

        String[] parts = pending.split(" ");
        // An id that no longer resolves leaves the prize without an item; the money part was
        // already paid at the draw.
        Item item = NO_ITEM.equals(parts[0]) ? null : ItemLookup.resolve(parts[0]);
        // The saved money figure only feeds the message here; paying it again would pay twice.
        Prize prize = new Prize(player.getUUID(), item, Integer.parseInt(parts[1]), Double.parseDouble(parts[2]));
        tell(player, "lottery.won.away");
        deliver(player, prize);
    }

    /**
     * Draws the round: the winner gets their prize and a new round opens.
     *
     * @return the prize, or {@code null} when too few tickets were sold and the draw was put off
     */
    private Prize draw() {
        int sold = soldTickets();
        int min = ModConfigs.LOTTERY_MIN_TICKETS.get();
        // The admin draw goes through this check too, so it cannot force a round below the
        // minimum.
        if (sold < min) {
            // Tickets and money stay in the round; only the draw moves on.
            reschedule();
            announce("lottery.announce.postponed", sold, min, timeLeft());
            return null;
        }

        // Each ticket is one slice of [0, sold), so more tickets mean better odds.
        UUID winner = null;
        // With A holding 3 tickets and B holding 2, picks 0 to 2 go to A and picks 3 to 4 go to B.
        int pick = random.nextInt(sold);
        for (Map.Entry<UUID, Integer> entry : tickets.entrySet()) {
            pick -= entry.getValue();
            if (pick < 0) {
                winner = entry.getKey();
                break;
            }
        }

        // nextInt(100) is 0 to 99, so a chance of 25 gives an item in 25 of 100 draws; 0 never
        // gives one and 100 always does. pickItem can still return null, which makes it a money
        // prize.
        ItemPrize item = random.nextInt(100) < ModConfigs.LOTTERY_ITEM_CHANCE.get() ? pickItem() : null;
        // Without an item the money is the prize; with one, the money only comes on top when the
        // config says so, and otherwise leaves the economy.
        double money = item == null || ModConfigs.LOTTERY_ITEM_KEEPS_POT.get() ? payout() : 0.0;
        Prize prize = item == null
                ? new Prize(winner, null, 0, money)
                : new Prize(winner, item.item(), item.count(), money);

        // The new round is saved before anything is paid, so the old one can never be drawn twice.
        tickets.clear();
        pot = 0.0;
        reschedule();

        if (money > 0) balanceManager.addBalance(winner, money);
        ServerPlayer online = server.getPlayerList().getPlayer(winner);
        if (online != null) {
            deliver(online, prize);
        } else {
            // Stored as, for example, "minecraft:diamond 5 900.0" or "- 0 900.0", which
            // onPlayerLoggedIn splits on spaces.
            economyData.setLotteryPending(winner, (prize.item() == null ? NO_ITEM : ItemLookup.idOf(prize.item()))
                    + " " + prize.count() + " " + prize.money());
        }

        // timeLeft already measures the new round here, since reschedule ran above.
        if (ModConfigs.LOTTERY_ANNOUNCE.get()) {
            String winnerName = nameOf(winner);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                tell(player, "lottery.announce.drawn", winnerName, prizeText(player, prize));
                tell(player, "lottery.announce.new_round",
                        Numbers.format(player, ModConfigs.LOTTERY_TICKET_PRICE.get()), BalanceManager.CURRENCY, timeLeft());
            }
        }
        return prize;
    }

    /** Gives the item part of a prize and tells the winner; the money has already been paid. */
    private void deliver(ServerPlayer player, Prize prize) {
        if (prize.item() != null && Signs.give(player, ItemLookup.stacks(prize.item(), prize.count()))) {
            tell(player, "lottery.dropped");
        }
        tell(player, "lottery.won", prizeText(player, prize));
    }

    /** A weighted pick from the configured items, or {@code null} when none of them is readable. */
    private ItemPrize pickItem() {
        List<ItemPrize> items = new ArrayList<>();
        int total = 0;
        for (String line : ModConfigs.LOTTERY_ITEMS.get()) {
            ItemPrize entry = parseItem(line);
            if (entry == null) continue;
            items.add(entry);
            total += entry.weight();
        }
        if (items.isEmpty()) return null;
        // Weights 3 and 1 give a total of 4; picks 0 to 2 choose the first entry and pick 3 the
        // second.
        int pick = random.nextInt(total);
        for (ItemPrize entry : items) {
            pick -= entry.weight();
            if (pick < 0) return entry;
        }
        // Only a fallback, because a pick below the total always ends inside the loop.
        return items.getLast();
    }

    /**
     * Reads {@code <item> [count] [weight]}. A display name may hold spaces ("Netherite Ingot 1 3"),
     * so count and weight are taken from the end and the rest is the item.
     */
    private static ItemPrize parseItem(String line) {
        String[] parts = line.strip().split("\\s+");
        int numbers = 0;
        // Up to two trailing numbers, always leaving at least one word for the item.
        while (numbers < 2 && numbers < parts.length - 1 && parts[parts.length - 1 - numbers].matches("\\d+")) {
            numbers++;
        }
        int end = parts.length - numbers;
        Item item = ItemLookup.resolve(String.join(" ", List.of(parts).subList(0, end)));
        try {
            int count = numbers > 0 ? Integer.parseInt(parts[end]) : 1;
            int weight = numbers > 1 ? Integer.parseInt(parts[end + 1]) : 1;
            // An unknown item, a count of 0 or a weight of 0 drops the whole line.
            return item == null || count <= 0 || weight <= 0 ? null : new ItemPrize(item, count, weight);
        } catch (NumberFormatException e) {
            // Digits beyond the int range.
            return null;
        }
    }

    /** The prize in the reader's language: the money, the item, or both. */
    private static String prizeText(ServerPlayer reader, Prize prize) {
        if (prize.item() == null) {
            return Localization.getForPlayer(reader, "lottery.prize.money",
                    Numbers.format(reader, prize.money()), BalanceManager.CURRENCY);
        }
        String itemName = ItemLookup.displayName(prize.item());
        // A money part of 0 means the item came without the pot, so only the item is named.
        return prize.money() > 0
                ? Localization.getForPlayer(reader, "lottery.prize.item.money", Numbers.format(reader, prize.count()),
                        itemName, Numbers.format(reader, prize.money()), BalanceManager.CURRENCY)
                : Localization.getForPlayer(reader, "lottery.prize.item", Numbers.format(reader, prize.count()), itemName);
    }

    private int soldTickets() {
        int sold = 0;
        for (int count : tickets.values()) sold += count;
        return sold;
    }

    private void save() {
        economyData.setLotteryRound(tickets, pot, drawAt);
    }

    private void announce(String key, Object... args) {
        // Postponements are broadcast under the same switch as the draw news.
        if (!ModConfigs.LOTTERY_ANNOUNCE.get()) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            tell(player, key, args);
        }
    }

    private String nameOf(UUID playerId) {
        ServerPlayer online = server.getPlayerList().getPlayer(playerId);
        if (online != null) return online.getName().getString();
        String known = playerDirectory.nameOf(playerId);
        return known != null ? known : "?";
    }

    private static void tell(ServerPlayer player, String key, Object... args) {
        player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, key, args)));
    }
}
