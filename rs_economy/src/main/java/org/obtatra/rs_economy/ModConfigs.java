/*
 * Builds the mod's single common configuration spec. A static block runs one ModConfigSpec.Builder
 * through pushed sections: general, bounty, trade, shop, lottery, casino (which also holds the
 * coin-flip keys) and scoreboard. Each define call returns a typed handle, and that handle is
 * stored in a public static final field. COMMON_CONFIG receives the spec built from all of them,
 * and the other fields are handles onto single keys. The immutable default lists are declared
 * above the static block, so they already exist when the builder is handed them.
 */
package org.obtatra.rs_economy;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static state and is never instantiated. Every handle is a blank final that the static
 * block assigns exactly once, so adding a field without a matching define call there is a compile
 * error.
 */
public class ModConfigs {

    /**
     * Assigned last, from builder.build(), after every section has been popped, so it covers each
     * key defined above in the order the define calls ran.
     */
    public static final ModConfigSpec COMMON_CONFIG;

    /**
     * Its validator accepts only a non-empty String, so a blank entry of "" in the file fails the
     * check; the default "Coins" passes it.
     */
    public static final ModConfigSpec.ConfigValue<String> CURRENCY;
    public static final ModConfigSpec.ConfigValue<Boolean> LEADERBOARD_STATUS;
    /**
     * Minimum and maximum are validated separately, each only against a floor of 0; the spec
     * itself does not relate the two values to each other.
     */
    public static final ModConfigSpec.ConfigValue<Integer> DAILY_REWARD_MIN;
    public static final ModConfigSpec.ConfigValue<Integer> DAILY_REWARD_MAX;
    public static final ModConfigSpec.ConfigValue<Boolean> NUMBER_COMPACT;
    /**
     * Defined with defineInRange and a lower bound of 1, so the threshold can never be zero or
     * negative.
     */
    public static final ModConfigSpec.ConfigValue<Integer> NUMBER_COMPACT_THRESHOLD;

    public static final ModConfigSpec.ConfigValue<Boolean> BOUNTY_STATUS;
    /**
     * A Double range from 0.0 up to Double.MAX_VALUE, so any non-negative amount is accepted and
     * there is no practical ceiling.
     */
    public static final ModConfigSpec.ConfigValue<Double> BOUNTY_MIN_AMOUNT;
    /**
     * The range starts at 0, which covers the "0 means never expires" meaning described in the
     * key's own comment.
     */
    public static final ModConfigSpec.ConfigValue<Integer> BOUNTY_EXPIRY_HOURS;
    public static final ModConfigSpec.ConfigValue<Boolean> BOUNTY_REFUND_ON_EXPIRY;
    public static final ModConfigSpec.ConfigValue<Boolean> BOUNTY_ANNOUNCE;
    /**
     * Compared against the running total on a player rather than a single placement, per its
     * comment; the default 500.0 is five times the default minimum placement of 100.0.
     */
    public static final ModConfigSpec.ConfigValue<Double> BOUNTY_ANNOUNCE_THRESHOLD;

    public static final ModConfigSpec.ConfigValue<Boolean> TRADE_STATUS;
    /**
     * Bounded 0 to 86400 seconds, so a timed offer can last at most 24 hours (86400 / 60 / 60).
     */
    public static final ModConfigSpec.ConfigValue<Integer> TRADE_EXPIRY_SECONDS;

    public static final ModConfigSpec.ConfigValue<Boolean> SHOP_STATUS;
    public static final ModConfigSpec.ConfigValue<Boolean> SHOP_PROTECT_CONTAINER;
    /**
     * An Integer range whose lower bound of 0 doubles as the "no limit" value.
     */
    public static final ModConfigSpec.ConfigValue<Integer> SHOP_MAX_PER_PLAYER;
    public static final ModConfigSpec.ConfigValue<Boolean> SHOP_ALLOW_SELL_ABOVE_BUY;
    public static final ModConfigSpec.ConfigValue<Boolean> SHOP_TRADE_FEEDBACK;

    public static final ModConfigSpec.ConfigValue<Boolean> LOTTERY_STATUS;
    /**
     * Bounded 1 to 20160 minutes, so a round lasts at most 14 days (20160 / 60 / 24); the floor of
     * 1 rules out a zero-length round.
     */
    public static final ModConfigSpec.ConfigValue<Integer> LOTTERY_INTERVAL_MINUTES;
    public static final ModConfigSpec.ConfigValue<Double> LOTTERY_TICKET_PRICE;
    public static final ModConfigSpec.ConfigValue<Integer> LOTTERY_MAX_TICKETS;
    /**
     * Its floor is 1 rather than 0, so a draw always needs at least one sold ticket.
     */
    public static final ModConfigSpec.ConfigValue<Integer> LOTTERY_MIN_TICKETS;
    public static final ModConfigSpec.ConfigValue<Integer> LOTTERY_PAYOUT_PERCENT;
    public static final ModConfigSpec.ConfigValue<Integer> LOTTERY_ITEM_CHANCE;
    public static final ModConfigSpec.ConfigValue<Boolean> LOTTERY_ITEM_KEEPS_POT;
    /**
     * Entries are kept as raw strings in the "<item> [count] [weight]" form. Only non-blankness is
     * checked here, so a wrong count or weight is not rejected by the spec.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> LOTTERY_ITEMS;
    public static final ModConfigSpec.ConfigValue<Boolean> LOTTERY_ANNOUNCE;

    /**
     * Static initializers run in textual order, so this list is already set when the static block
     * passes it as the default. Placed below the block, it would still be null at that point.
     */
    public static final List<String> LOTTERY_DEFAULT_ITEMS = List.of(
            "minecraft:diamond 8 10",
            "minecraft:netherite_ingot 1 3",
            "minecraft:elytra 1 1"
    );

    public static final ModConfigSpec.ConfigValue<Boolean> CASINO_STATUS;
    /**
     * Min and max bet are separate Double ranges; a max of 0 is the "no limit" value, which is why
     * its range also starts at 0.0.
     */
    public static final ModConfigSpec.ConfigValue<Double> CASINO_MIN_BET;
    public static final ModConfigSpec.ConfigValue<Double> CASINO_MAX_BET;
    public static final ModConfigSpec.ConfigValue<Integer> CASINO_MAX_PER_PLAYER;
    public static final ModConfigSpec.ConfigValue<Boolean> CASINO_OWNER_PLAY;
    public static final ModConfigSpec.ConfigValue<Boolean> CASINO_PROTECT_CONTAINER;
    public static final ModConfigSpec.ConfigValue<Boolean> CASINO_SPIN_FEEDBACK;
    public static final ModConfigSpec.ConfigValue<Boolean> CASINO_ANNOUNCE_JACKPOT;
    /**
     * The default 2000 ms leaves 200 ms spare over the default animation of 12 frames × 150 ms =
     * 1800 ms.
     */
    public static final ModConfigSpec.ConfigValue<Integer> CASINO_SPIN_COOLDOWN_MS;
    /**
     * The floor is 50 ms rather than 0, so each animation frame stays on the sign for at least
     * that long.
     */
    public static final ModConfigSpec.ConfigValue<Integer> CASINO_SPIN_FRAME_MS;
    public static final ModConfigSpec.ConfigValue<Integer> CASINO_SPIN_FRAMES;
    /**
     * Limited to 1 to 5 reels. The default payout table is written for three matches, so its count
     * column has to follow this value.
     */
    public static final ModConfigSpec.ConfigValue<Integer> CASINO_SLOTS_REELS;
    public static final ModConfigSpec.ConfigValue<Integer> CASINO_SLOTS_ITEM_COUNT;
    /**
     * Declared here but defined in the block after the payout list. The builder writes keys in
     * define order, not field order, so this key appears last in the casino section before the
     * coin-flip keys.
     */
    public static final ModConfigSpec.ConfigValue<String> CASINO_SLOTS_JACKPOT_SYMBOL;
    /**
     * Stored as raw "<symbol> [weight]" strings; the spec only checks that each is non-blank.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CASINO_SLOTS_SYMBOLS;
    /**
     * Stored as raw "<matches> <symbol|*> <factor>" strings; nothing here checks that the matches
     * count fits the reel count or that a symbol exists in the symbol list.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CASINO_SLOTS_PAYOUTS;

    /**
     * The coin-flip handles are defined while the casino section is still pushed, so in the file
     * their keys sit under casino, e.g. casino.coinflip_status.
     */
    public static final ModConfigSpec.ConfigValue<Boolean> COINFLIP_STATUS;
    public static final ModConfigSpec.ConfigValue<Double> COINFLIP_MIN_STAKE;
    public static final ModConfigSpec.ConfigValue<Double> COINFLIP_MAX_STAKE;
    public static final ModConfigSpec.ConfigValue<Integer> COINFLIP_EXPIRY_SECONDS;
    /**
     * A Double percentage from 0.0 to 100.0, so fractional rakes such as 2.5 are accepted, unlike
     * the lottery's Integer payout percentage.
     */
    public static final ModConfigSpec.ConfigValue<Double> COINFLIP_RAKE_PERCENT;
    public static final ModConfigSpec.ConfigValue<Boolean> COINFLIP_ANNOUNCE;

    /**
     * Five "<symbol> <weight>" entries with weights 1 to 5 that add up to 15. Read as shares, the
     * first symbol lands on a reel 1 time in 15 and the last 5 times in 15.
     */
    public static final List<String> CASINO_DEFAULT_SYMBOLS = List.of("§4♦ 1", "§2♣ 2", "§1★ 3", "§0● 4", "§8▲ 5");
    /**
     * Each symbol named here matches one in CASINO_DEFAULT_SYMBOLS with its colour prefix
     * stripped, as the symbols comment requires. "2 * 0.75" is the only wildcard rule and the only
     * factor below 1.
     */
    public static final List<String> CASINO_DEFAULT_PAYOUTS = List.of(
            "3 ♦ 150", "3 ♣ 40", "3 ★ 15", "3 ● 8", "3 ▲ 4", "2 * 0.75"
    );

    public static final ModConfigSpec.ConfigValue<Boolean> SCOREBOARD_STATUS;
    public static final ModConfigSpec.ConfigValue<Boolean> SCOREBOARD_DEFAULT_VISIBLE;
    public static final ModConfigSpec.ConfigValue<Boolean> SCOREBOARD_ALLOW_PLAYER_TOGGLE;
    public static final ModConfigSpec.ConfigValue<String> SCOREBOARD_TITLE;
    /**
     * The element validator only rejects empty strings. Unlike the lottery and casino lists, which
     * use isBlank, it lets a whitespace-only id through.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SCOREBOARD_LINES;
    /**
     * Measured in ticks. The default of 40 is 2 seconds at 20 ticks per second, and the ceiling of
     * 12000 is 600 seconds, or 10 minutes.
     */
    public static final ModConfigSpec.ConfigValue<Integer> SCOREBOARD_UPDATE_INTERVAL;
    public static final ModConfigSpec.ConfigValue<Boolean> SCOREBOARD_SHOW_SCORES;

    /**
     * Duplicates are allowed in the list, so "blank" appears twice and yields two spacer lines in
     * the default layout.
     */
    public static final List<String> SCOREBOARD_DEFAULT_LINES = List.of(
            "blank", "balance", "rank", "bounty", "blank", "footer"
    );

    static {
        // One builder serves all sections. Each push nests the keys after it under that name until
        // the matching pop, so every push must be paired with a pop or later sections would end up
        // nested inside it.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // comment() placed before push attaches the text to the section itself rather than to the
        // first key inside it.
        builder.comment("ObtaTra General Configuration").push("general");

        // define(path, default, validator) infers the value type from the default. The default has
        // to pass its own validator, which "Coins" does.
        CURRENCY = builder
                .comment("The name of the currency used in the economy system")
                .define("currency", "Coins", s -> s instanceof String && !((String) s).isEmpty());

        // Each Boolean key uses the same instanceof predicate, so only a real boolean in the file
        // passes; a quoted "true" string is a String and fails.
        LEADERBOARD_STATUS = builder
                .comment("Enable or disable the in-game leaderboard display")
                .define("leaderboard_status", true, b -> b instanceof Boolean);

        // The (int) cast only runs after instanceof Integer has succeeded, because &&
        // short-circuits, so a non-integer value fails the check instead of throwing.
        DAILY_REWARD_MIN = builder
                .comment("Minimum amount for daily rewards")
                .define("daily_reward_min", 100, i -> i instanceof Integer && (int) i >= 0);

        DAILY_REWARD_MAX = builder
                .comment("Maximum amount for daily rewards")
                .define("daily_reward_max", 500, i -> i instanceof Integer && (int) i >= 0);

        NUMBER_COMPACT = builder
                .comment(
                        "Shorten large numbers everywhere they are shown — balances, prices, rewards, bounties,",
                        "shop stock — to 1.5k, 2.5M and so on, with three significant digits (1.23k, 12.3k, 123k).",
                        "The suffixes come from the 'format.units' entry in the locale files, so every player",
                        "sees them in their own language. Set to false to always print numbers in full."
                )
                .define("number_compact", true, b -> b instanceof Boolean);

        // Passing int bounds makes this an Integer range. With the default of 1000, 999 stays
        // below it and 1000 is the first value the threshold applies to.
        NUMBER_COMPACT_THRESHOLD = builder
                .comment(
                        "The number from which shortening kicks in. Everything below it is printed in full,",
                        "so with the default of 1000 a balance of 999.5 stays exact and 1500 becomes 1.5k."
                )
                .defineInRange("number_compact_threshold", 1000, 1, Integer.MAX_VALUE);

        // Closes the general section; every pop here returns to the top level before the next
        // push.
        builder.pop();

        builder.comment("ObtaTra Bounty (Kopfgeld) Configuration").push("bounty");

        BOUNTY_STATUS = builder
                .comment("Enable or disable the bounty system (placing bounties, the bounty list and payouts on kill)")
                .define("bounty_status", true, b -> b instanceof Boolean);

        // Supplying Double bounds with a Double default makes this a Double range; the default
        // 100.0 must lie inside 0.0 to Double.MAX_VALUE, which it does.
        BOUNTY_MIN_AMOUNT = builder
                .comment("Minimum amount required for a single bounty placement (anti-spam)")
                .defineInRange("bounty_min_amount", 100.0, 0.0, Double.MAX_VALUE);

        // The default of 0 equals the lower bound, so out of the box bounties use the "never
        // expires" setting.
        BOUNTY_EXPIRY_HOURS = builder
                .comment(
                        "How long a bounty stays active, in hours. Set to 0 for infinite (never expires).",
                        "Placing an additional bounty on the same player refreshes the expiry."
                )
                .defineInRange("bounty_expiry_hours", 0, 0, Integer.MAX_VALUE);

        // Applies to both expiry and admin removal according to its comment, so one switch governs
        // where pooled money goes in either case.
        BOUNTY_REFUND_ON_EXPIRY = builder
                .comment(
                        "If true, the pooled money is refunded to the players who placed it when a bounty expires",
                        "or is removed by an admin. If false, the money is forfeited."
                )
                .define("bounty_refund_on_expiry", true, b -> b instanceof Boolean);

        BOUNTY_ANNOUNCE = builder
                .comment("Broadcast a server-wide (anonymous) message when a bounty is placed")
                .define("bounty_announce", true, b -> b instanceof Boolean);

        BOUNTY_ANNOUNCE_THRESHOLD = builder
                .comment("Only broadcast when the total bounty on a player reaches at least this amount. Set to 0 to always announce.")
                .defineInRange("bounty_announce_threshold", 500.0, 0.0, Double.MAX_VALUE);

        builder.pop();

        builder.comment("ObtaTra Trade Configuration").push("trade");

        TRADE_STATUS = builder
                .comment("Enable or disable player-to-player trading via /trade")
                .define("trade_status", true, b -> b instanceof Boolean);

        // The floor of 0 is the "never times out" setting, and the ceiling of 86400 caps a timed
        // offer at one day.
        TRADE_EXPIRY_SECONDS = builder
                .comment(
                        "How long a trade offer stays open before it lapses, in seconds.",
                        "Set to 0 for offers that never time out (they still lapse when the seller loses",
                        "the items or either player logs out)."
                )
                .defineInRange("trade_expiry_seconds", 60, 0, 86400);

        builder.pop();

        builder.comment("ObtaTra Sign Shop Configuration").push("shop");

        // The default true means sign shops are on unless the operator turns them off, unlike the
        // lottery, casino and coin-flip switches further down, which default to false.
        SHOP_STATUS = builder
                .comment(
                        "Enable or disable sign shops: a sign placed on a chest, barrel or other container",
                        "that sells its contents to other players and buys items into it.",
                        "Line 1: '[Shop]', optionally followed by the item — '[Shop] diamond' fixes the ware,",
                        "        '[Shop]' on its own makes the shop trade whatever lies in the container,",
                        "        so restocking with something else changes what it sells",
                        "Line 2: how many items change hands per trade",
                        "Line 3: buy price and sell price, e.g. '100 50' — a dash closes that direction",
                        "Line 4: filled in by the mod with the remaining stock"
                )
                .define("shop_status", true, b -> b instanceof Boolean);

        SHOP_PROTECT_CONTAINER = builder
                .comment(
                        "Stop anyone but the shop owner (and admins) from opening or breaking the container",
                        "behind a shop sign. Turning this off means the stock is only as safe as the",
                        "protection plugin you run instead."
                )
                .define("shop_protect_container", true, b -> b instanceof Boolean);

        // The default of 0 uses the "no limit" meaning, so out of the box players may own any
        // number of shops.
        SHOP_MAX_PER_PLAYER = builder
                .comment("How many shops a single player may own. Set to 0 for no limit.")
                .defineInRange("shop_max_per_player", 0, 0, Integer.MAX_VALUE);

        // Defaults to false, so a sell price above the buy price is not allowed unless the
        // operator opts in.
        SHOP_ALLOW_SELL_ABOVE_BUY = builder
                .comment(
                        "Allow shops that pay more for an item than they charge for it. Such a shop drains",
                        "its owner's balance for as long as they can afford it, so it is refused by default."
                )
                .define("shop_allow_sell_above_buy", false, b -> b instanceof Boolean);

        SHOP_TRADE_FEEDBACK = builder
                .comment(
                        "Confirm a completed purchase or sale over the hotbar (the action bar). Failures —",
                        "not enough money, not enough items, sold out — are always said in the chat.",
                        "Set to false for shops that trade completely silently."
                )
                .define("shop_trade_feedback", true, b -> b instanceof Boolean);

        builder.pop();

        // Opens the lottery section; its keys appear in the file under lottery in the order of the
        // define calls below.
        builder.comment("ObtaTra Lottery Configuration").push("lottery");

        LOTTERY_STATUS = builder
                .comment(
                        "Enable or disable the lottery: a draw that runs on a fixed interval, that players",
                        "enter by buying tickets with /lottery buy. The winner is drawn from all tickets sold,",
                        "so buying more tickets buys better odds — and wins either the money the tickets",
                        "brought in or one of the items listed in 'lottery_items'.",
                        "Off by default — gambling is opt-in."
                )
                .define("lottery_status", false, b -> b instanceof Boolean);

        // A floor of 1 minute and a ceiling of 20160 minutes (14 days); the default of 60 makes an
        // hourly round.
        LOTTERY_INTERVAL_MINUTES = builder
                .comment("How long a lottery round runs before it is drawn, in minutes.")
                .defineInRange("lottery_interval_minutes", 60, 1, 20160);

        LOTTERY_TICKET_PRICE = builder
                .comment("What a single ticket costs.")
                .defineInRange("lottery_ticket_price", 100.0, 0.0, Double.MAX_VALUE);

        // The config key is lottery_max_tickets_per_player, which differs from the field name, so
        // the file and the code use different names for this value.
        LOTTERY_MAX_TICKETS = builder
                .comment(
                        "How many tickets a single player may hold in one round. Set to 0 for no limit.",
                        "A limit keeps the richest player on the server from simply buying every draw."
                )
                .defineInRange("lottery_max_tickets_per_player", 10, 0, Integer.MAX_VALUE);

        // With the default of 2, a round with a single sold ticket is not drawn and its ticket
        // carries over, per the key's comment.
        LOTTERY_MIN_TICKETS = builder
                .comment(
                        "How many tickets have to be sold for a draw to happen. Below that the draw is",
                        "postponed and the tickets already bought carry over into the next round, so nobody",
                        "loses their stake on an empty server."
                )
                .defineInRange("lottery_min_tickets", 2, 1, Integer.MAX_VALUE);

        // An Integer percentage. For example, 20 tickets at the default price of 100.0 bring in
        // 2000, and at 90 percent the winner is paid 1800 while 200 leaves the economy.
        LOTTERY_PAYOUT_PERCENT = builder
                .comment(
                        "How much of the money that came in through tickets is paid to the winner, in percent.",
                        "Anything below 100 is a house cut that leaves the economy for good."
                )
                .defineInRange("lottery_payout_percent", 100, 0, 100);

        // Bounded 0 to 100. The default of 25 gives an item payout on one draw in four on average.
        LOTTERY_ITEM_CHANCE = builder
                .comment(
                        "The chance that a draw pays out an item from 'lottery_items' instead of the money,",
                        "in percent. 0 always pays the money, 100 always pays an item."
                )
                .defineInRange("lottery_item_chance", 25, 0, 100);

        LOTTERY_ITEM_KEEPS_POT = builder
                .comment(
                        "Whether a winner who draws an item gets the money on top of it. Left false, the",
                        "money the tickets brought in disappears with an item win — which is what makes the",
                        "lottery a sink that takes money back out of the economy."
                )
                .define("lottery_item_keeps_pot", false, b -> b instanceof Boolean);

        // defineListAllowEmpty takes the path, the default list, a supplier for newly added
        // entries, and a per-element validator. An empty list is accepted as a value rather than
        // corrected back to the defaults.
        LOTTERY_ITEMS = builder
                .comment(
                        "The items that can be won, one per line, written as: <item> [count] [weight]",
                        "  minecraft:diamond 8 10   — 8 diamonds, ten times as likely as a weight of 1",
                        "The item is a registry id or the item's display name, exactly like on a shop sign.",
                        "Count and weight may be left off and default to 1. An empty list means an item draw",
                        "pays out the money instead."
                )
                .defineListAllowEmpty(
                        "lottery_items",
                        LOTTERY_DEFAULT_ITEMS,
                        () -> "minecraft:diamond 1 1",
                        s -> s instanceof String && !((String) s).isBlank()
                );

        // A single switch covers both the draw message and the new-round message.
        LOTTERY_ANNOUNCE = builder
                .comment("Broadcast a server-wide message when a round is drawn and when a new one opens.")
                .define("lottery_announce", true, b -> b instanceof Boolean);

        builder.pop();

        // Opens the casino section; the coin-flip keys defined further down stay inside it because
        // no pop comes between them.
        builder.comment("ObtaTra Casino Configuration").push("casino");

        // Defaults to false, so slot machines are off until the operator enables them.
        CASINO_STATUS = builder
                .comment(
                        "Enable or disable the casino: slot machine signs and the /coinflip command.",
                        "A slot machine is a sign that leads with '[Slots]', with the stake per spin on the",
                        "second line and the most a single spin may pay out on the third. Other players spin",
                        "it by right-clicking. The stake goes to the sign's owner and every win comes out of",
                        "their balance, so money only changes hands — a machine whose owner cannot cover the",
                        "maximum win closes itself until they can.",
                        "Put a chest behind the sign and a jackpot pays out of it instead: whatever lies in",
                        "the chest is what the machine gives away.",
                        "Off by default — gambling is opt-in."
                )
                .define("casino_status", false, b -> b instanceof Boolean);

        CASINO_MIN_BET = builder
                .comment("The smallest stake a slot machine may be set up with.")
                .defineInRange("casino_min_bet", 10.0, 0.0, Double.MAX_VALUE);

        // The default of 10000.0 is a thousand times the default minimum bet of 10.0; 0 lifts the
        // limit.
        CASINO_MAX_BET = builder
                .comment("The largest stake a slot machine may be set up with. Set to 0 for no limit.")
                .defineInRange("casino_max_bet", 10000.0, 0.0, Double.MAX_VALUE);

        // The default of 3 caps machines per owner unless the operator sets 0 for no limit.
        CASINO_MAX_PER_PLAYER = builder
                .comment("How many slot machines a single player may own. Set to 0 for no limit.")
                .defineInRange("casino_max_per_player", 3, 0, Integer.MAX_VALUE);

        CASINO_OWNER_PLAY = builder
                .comment(
                        "Allow owners to play their own machine. Left false, a plain right-click shows them",
                        "the takings instead — playing against yourself only moves money in a circle."
                )
                .define("casino_owner_play", false, b -> b instanceof Boolean);

        CASINO_PROTECT_CONTAINER = builder
                .comment(
                        "Stop anyone but the owner (and admins) from opening the container a machine draws",
                        "its item prizes from. Breaking the sign or that block is always owner-only."
                )
                .define("casino_protect_container", true, b -> b instanceof Boolean);

        CASINO_SPIN_FEEDBACK = builder
                .comment(
                        "Show the result of a spin over the hotbar (the action bar). Failures — no money,",
                        "machine closed, still spinning — are always said in the chat."
                )
                .define("casino_spin_feedback", true, b -> b instanceof Boolean);

        CASINO_ANNOUNCE_JACKPOT = builder
                .comment("Broadcast a server-wide message when somebody hits the jackpot.")
                .define("casino_announce_jackpot", true, b -> b instanceof Boolean);

        // The ceiling of 600000 ms equals 10 minutes, and the floor of 0 allows spins with no wait
        // at all.
        CASINO_SPIN_COOLDOWN_MS = builder
                .comment(
                        "How long a player has to wait between two spins, in milliseconds. Keep it at least",
                        "as long as the animation (casino_spin_frames × casino_spin_frame_ms)."
                )
                .defineInRange("casino_spin_cooldown_ms", 2000, 0, 600000);

        // Bounded 50 to 5000 ms per frame; the default 150 ms with 12 frames gives the 1800 ms
        // animation quoted in the frames comment.
        CASINO_SPIN_FRAME_MS = builder
                .comment("How long one frame of the reel animation stays on the sign, in milliseconds.")
                .defineInRange("casino_spin_frame_ms", 150, 50, 5000);

        // Bounded 1 to 200 frames; total animation time is this value multiplied by
        // casino_spin_frame_ms.
        CASINO_SPIN_FRAMES = builder
                .comment(
                        "How many frames the reels turn for before the result stops. With the defaults a",
                        "spin takes 12 × 150 ms, so a little under two seconds."
                )
                .defineInRange("casino_spin_frames", 12, 1, 200);

        CASINO_SLOTS_REELS = builder
                .comment(
                        "How many symbols a spin shows. Three is the classic; more reels make every payout",
                        "far rarer, so the table below wants rewriting if you change it."
                )
                .defineInRange("casino_slots_reels", 3, 1, 5);

        // The upper bound 64 * 36 evaluates to 2304 items per jackpot; the floor of 1 means a
        // jackpot always takes at least one item.
        CASINO_SLOTS_ITEM_COUNT = builder
                .comment(
                        "How many items a jackpot takes out of the container behind the sign. A container",
                        "holding less than that simply hands over what is left."
                )
                .defineInRange("casino_slots_item_count", 1, 1, 64 * 36);

        // The supplier's "§0● 1" is only the starting text for a newly added reel entry.
        CASINO_SLOTS_SYMBOLS = builder
                .comment(
                        "The reel symbols, one per line, written as: <symbol> [weight]",
                        "  §4♦ 1   — the diamond, one share in the draw: the rarest of the five",
                        "A higher weight means a more common symbol. Minecraft colour codes (§) are part of",
                        "the symbol on the sign but are ignored when the payout table is matched, so the",
                        "table below refers to plain '♦'. Signs render dark colours best."
                )
                .defineListAllowEmpty(
                        "casino_slots_symbols",
                        CASINO_DEFAULT_SYMBOLS,
                        () -> "§0● 1",
                        s -> s instanceof String && !((String) s).isBlank()
                );

        // An empty payout list passes, since defineListAllowEmpty is used here too; the supplier's
        // "3 * 5" is only the starting text for a newly added rule.
        CASINO_SLOTS_PAYOUTS = builder
                .comment(
                        "What the reels pay, one rule per line, written as: <matches> <symbol|*> <factor>",
                        "  3 ♦ 150   — three diamonds pay 150 times the stake",
                        "  2 * 0.75  — any two alike pay three quarters of the stake back",
                        "'*' stands for any symbol. The best matching rule wins, and no payout ever exceeds",
                        "the maximum win written on the sign.",
                        "The table shipped here pays out about 96% of what it takes in over the long run, so",
                        "a house makes a slow, steady living without emptying anybody's pockets. Raise the",
                        "factors and the owner loses money; lower them and nobody will play twice."
                )
                .defineListAllowEmpty(
                        "casino_slots_payouts",
                        CASINO_DEFAULT_PAYOUTS,
                        () -> "3 * 5",
                        s -> s instanceof String && !((String) s).isBlank()
                );

        // The validator accepts any String, including an empty one, and does not check that the
        // symbol exists in the reel list.
        CASINO_SLOTS_JACKPOT_SYMBOL = builder
                .comment(
                        "The symbol that makes a jackpot when it fills every reel. A jackpot is what pays out",
                        "in items when the sign sits on a stocked container; otherwise it pays its money rule",
                        "like any other line. Colour codes are ignored here."
                )
                .define("casino_slots_jackpot_symbol", "♦", s -> s instanceof String);

        // Defined after the jackpot symbol with no pop in between, so this and the following five
        // keys live under casino in the file.
        COINFLIP_STATUS = builder
                .comment(
                        "Enable or disable /coinflip: one player challenges another for a stake they both",
                        "put up, a coin decides who takes the pot. Nothing is created or destroyed here —",
                        "what one loses the other wins.",
                        "Off by default — gambling is opt-in."
                )
                .define("coinflip_status", false, b -> b instanceof Boolean);

        COINFLIP_MIN_STAKE = builder
                .comment("The smallest stake a coin flip may be played for.")
                .defineInRange("coinflip_min_stake", 10.0, 0.0, Double.MAX_VALUE);

        // The default cap of 100000.0 is ten thousand times the default minimum stake of 10.0; 0
        // lifts the cap.
        COINFLIP_MAX_STAKE = builder
                .comment("The largest stake a coin flip may be played for. Set to 0 for no limit.")
                .defineInRange("coinflip_max_stake", 100000.0, 0.0, Double.MAX_VALUE);

        // Bounded 0 to 86400 seconds like trade offers, so a timed challenge lasts at most a day.
        COINFLIP_EXPIRY_SECONDS = builder
                .comment(
                        "How long a challenge stays open before it lapses, in seconds. Set to 0 for",
                        "challenges that never time out (they still lapse when either player logs out)."
                )
                .defineInRange("coinflip_expiry_seconds", 60, 0, 86400);

        // Defaults to 0.0, so with default settings a settled flip moves the whole pot between the
        // two players.
        COINFLIP_RAKE_PERCENT = builder
                .comment(
                        "The cut the house takes out of the pot, in percent. Left at 0 a coin flip is a",
                        "pure transfer between the two players; anything above it takes money out of the",
                        "economy for good, the same way the lottery's payout percentage does."
                )
                .defineInRange("coinflip_rake_percent", 0.0, 0.0, 100.0);

        // Defaults to false, unlike the bounty, lottery and jackpot announcements, which default
        // to true.
        COINFLIP_ANNOUNCE = builder
                .comment("Broadcast a server-wide message when a coin flip is settled.")
                .define("coinflip_announce", false, b -> b instanceof Boolean);

        // This single pop closes the casino section after both the slot and coin-flip keys.
        builder.pop();

        // Opens the last section; it must be popped before build so that the builder is back at
        // the top level.
        builder.comment("ObtaTra Scoreboard (sidebar) Configuration").push("scoreboard");

        SCOREBOARD_STATUS = builder
                .comment(
                        "Master switch for the sidebar scoreboard. When false, no scoreboard is sent to anyone",
                        "and the player toggle command is unavailable."
                )
                .define("scoreboard_status", true, b -> b instanceof Boolean);

        // Only applies while scoreboard_status is true, per that key's comment, which says no
        // scoreboard is sent when the master switch is off.
        SCOREBOARD_DEFAULT_VISIBLE = builder
                .comment("Whether the scoreboard is shown to players who never toggled it off themselves")
                .define("scoreboard_default_visible", true, b -> b instanceof Boolean);

        SCOREBOARD_ALLOW_PLAYER_TOGGLE = builder
                .comment(
                        "Allow players to show/hide the scoreboard for themselves via /scoreboard_toggle.",
                        "The choice is stored per player and survives a restart."
                )
                .define("scoreboard_allow_player_toggle", true, b -> b instanceof Boolean);

        // The validator accepts an empty string, and the default "" keeps to the translated-title
        // behaviour described in the key's comment.
        SCOREBOARD_TITLE = builder
                .comment(
                        "Title shown at the top of the sidebar. Leave empty to use the translated",
                        "'scoreboard.title' entry from the locale files (recommended — it follows each",
                        "player's own language). Minecraft color codes (§) are supported."
                )
                .define("scoreboard_title", "", s -> s instanceof String);

        // Lines are listed top to bottom, and the supplier's "blank" is the starting text for a
        // newly added line.
        SCOREBOARD_LINES = builder
                .comment(
                        "The lines of the scoreboard, top to bottom. Each entry is a line id whose text comes",
                        "from the locale files, so every player sees it in their own language.",
                        "Built-in ids: blank, header, balance, rank, bounty, lottery, daily, online, footer",
                        "Any other id is looked up as 'scoreboard.line.<id>' in the locale files, so you can add",
                        "your own lines by adding that key to locale_xx_XX.properties. Custom lines receive",
                        "{0}=player name, {1}=balance, {2}=currency name as placeholders.",
                        "An empty list hides the scoreboard entirely."
                )
                .defineListAllowEmpty(
                        "scoreboard_lines",
                        SCOREBOARD_DEFAULT_LINES,
                        () -> "blank",
                        s -> s instanceof String && !((String) s).isEmpty()
                );

        // The default of 40 ticks refreshes every 2 seconds; raising it to 200 would refresh every
        // 10 seconds at 20 ticks per second.
        SCOREBOARD_UPDATE_INTERVAL = builder
                .comment(
                        "How often the scoreboard contents are refreshed, in ticks (20 ticks = 1 second).",
                        "Higher values reduce network traffic on large servers."
                )
                .defineInRange("scoreboard_update_interval", 40, 1, 12000);

        // Defaults to false, so the sidebar shows only line text unless the operator turns the
        // score numbers on.
        SCOREBOARD_SHOW_SCORES = builder
                .comment("Show the red score numbers on the right-hand side of each line")
                .define("scoreboard_show_scores", false, b -> b instanceof Boolean);

        // Closes the scoreboard section so that every push has been matched before the spec is
        // built.
        builder.pop();

        // build() turns everything defined on this builder into the spec. Every handle assigned
        // above belongs to this one spec, so they all read from the same config file.
        COMMON_CONFIG = builder.build();
    }
}
