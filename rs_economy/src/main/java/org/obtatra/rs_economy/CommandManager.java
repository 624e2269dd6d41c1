/*
 * Builds the mod's whole Brigadier command tree and turns each parsed command into a call on the
 * feature manager that owns it, or, for admin settings, into a write to ModConfigs followed by a
 * reply. Player commands act for the calling player, while all admin commands hang under one root
 * gated at gamemaster level. Commands that take a typed player name resolve it to a UUID through
 * the online list, then the PlayerDirectory, then the balance holders matched against the server's
 * name cache, so offline accounts can be paid or edited. Handlers return 1 when the action went
 * through and 0 when they refused it.
 */
package org.obtatra.rs_economy;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;

/**
 * Holds one reference to each feature manager and keeps no per-command state apart from the static
 * item-name cache. Every handler reads ModConfigs when it executes, not when it is registered, so
 * a setting changed by an admin subcommand affects the next player command without the tree being
 * registered again.
 */
public class CommandManager {

    /**
     * Each manager is stored exactly as passed in and is never created or replaced here, so every
     * command acts on the data held by the instances given to the constructor.
     */
    private final BalanceManager balanceManager;
    private final RewardManager rewardManager;
    private final LeaderboardManager leaderboardManager;
    private final BountyManager bountyManager;
    private final BountyListManager bountyListManager;
    private final ScoreboardManager scoreboardManager;
    private final TradeManager tradeManager;
    /**
     * Serves three roles below: it maps a typed name to a UUID for offline players, maps a UUID
     * back to a display name, and contributes known names to tab completion.
     */
    private final PlayerDirectory playerDirectory;
    private final ShopManager shopManager;
    private final LotteryManager lotteryManager;
    private final CasinoManager casinoManager;
    private final CoinflipManager coinflipManager;

    /**
     * Root literals, each registered as its own top-level command. CMD_RSECO is the single root
     * under which every admin subcommand is attached.
     */
    private static final String CMD_PAY = "pay";
    private static final String CMD_BALANCE = "balance";
    private static final String CMD_DAILY_REWARD = "daily_reward";
    private static final String CMD_LEADERBOARD  = "leaderboard";
    private static final String CMD_BOUNTY = "bounty";
    private static final String CMD_SCOREBOARD = "scoreboard_toggle";
    private static final String CMD_TRADE = "trade";
    private static final String CMD_LOTTERY = "lottery";
    private static final String CMD_COINFLIP = "coinflip";
    private static final String CMD_RSECO = "rs:economy";

    /**
     * Argument names are the keys used both when a node is declared and when its value is read
     * back with getString, getDouble or getInteger. Brigadier throws at execution time if a read
     * uses a name that the matched path did not declare, so both sides must keep using the same
     * constant.
     */
    private static final String ARG_PLAYER = "target_player";
    private static final String ARG_AMOUNT = "amount";
    private static final String ARG_PAGE = "page";
    private static final String ARG_CURRENCY_NAME = "currency_name";
    private static final String ARG_MIN_REWARD = "min_daily_reward";
    private static final String ARG_MAX_REWARD = "max_daily_reward";
    private static final String ARG_STATUS = "status";
    private static final String ARG_PRICE = "price";
    private static final String ARG_COUNT = "count";
    private static final String ARG_ITEM = "item";
    private static final String ARG_BUY_PRICE = "buy_price";
    private static final String ARG_SELL_PRICE = "sell_price";

    /**
     * Literals used only under the admin root. Several spell the same word as a player root
     * command, such as leaderboard, bounty, trade and lottery, but they sit in a different subtree
     * and so do not collide with it.
     */
    private static final String SUB_SET = "set";
    private static final String SUB_ADD = "add";
    private static final String SUB_REMOVE = "remove";
    private static final String SUB_RENAME = "rename";
    private static final String SUB_SET_REWARD = "set_daily_reward";
    private static final String SUB_LEADERBOARD = "leaderboard";
    private static final String SUB_LIST = "list";
    private static final String SUB_BOUNTY_SET = "bounty_set";
    private static final String SUB_BOUNTY_REMOVE = "bounty_remove";
    private static final String SUB_BOUNTY_MIN = "bounty_set_min";
    private static final String SUB_BOUNTY_EXPIRY = "bounty_set_expiry";
    private static final String SUB_BOUNTY_STATUS = "bounty";
    private static final String SUB_SCOREBOARD = "scoreboard";
    private static final String SUB_TRADE_STATUS = "trade";
    private static final String SUB_SHOP_STATUS = "shop";
    private static final String SUB_SHOP_CREATE = "shop_create";
    /**
     * Shared by the trade and coinflip trees. In both, these words take no further argument and
     * act for the calling player alone.
     */
    private static final String SUB_ACCEPT = "accept";
    private static final String SUB_DENY = "deny";
    private static final String SUB_CANCEL = "cancel";
    private static final String SUB_LOTTERY_STATUS = "lottery";
    private static final String SUB_LOTTERY_DRAW = "lottery_draw";
    private static final String SUB_LOTTERY_PRICE = "lottery_set_price";
    private static final String SUB_LOTTERY_INTERVAL = "lottery_set_interval";
    private static final String SUB_CASINO_STATUS = "casino";
    private static final String SUB_CASINO_CREATE = "casino_create";
    private static final String SUB_BUY = "buy";
    private static final String SUB_INFO = "info";
    private static final String SUB_RELOAD = "reload";

    /**
     * OPT_ENABLE and OPT_DISABLE are the only words every status subcommand accepts. They are
     * compared after lower-casing, and anything else is rejected with a failure message.
     */
    private static final String ARG_MINUTES = "minutes";
    private static final String ARG_BET = "bet";
    private static final String ARG_MAX_WIN = "max_win";
    private static final String ARG_EXPIRY_HOURS = "hours";
    private static final String OPT_ENABLE = "enable";
    private static final String OPT_DISABLE = "disable";

    /**
     * Only stores the managers. Nothing is registered until registerCommands is called with the
     * server's dispatcher.
     */
    public CommandManager(BalanceManager balanceManager, RewardManager rewardManager, LeaderboardManager leaderboardManager, BountyManager bountyManager, BountyListManager bountyListManager, ScoreboardManager scoreboardManager, TradeManager tradeManager, PlayerDirectory playerDirectory, ShopManager shopManager, LotteryManager lotteryManager, CasinoManager casinoManager, CoinflipManager coinflipManager) {
        this.balanceManager = balanceManager;
        this.rewardManager = rewardManager;
        this.leaderboardManager = leaderboardManager;
        this.bountyManager = bountyManager;
        this.bountyListManager = bountyListManager;
        this.scoreboardManager = scoreboardManager;
        this.tradeManager = tradeManager;
        this.playerDirectory = playerDirectory;
        this.shopManager = shopManager;
        this.lotteryManager = lotteryManager;
        this.casinoManager = casinoManager;
        this.coinflipManager = coinflipManager;
    }

    /**
     * Registers ten root commands, each built as a literal with nested argument nodes. Where a
     * node has both an executes and a further child, the shorter form supplies a default:
     * leaderboard and bounty list pages default to 1, lottery buy defaults to one ticket, and a
     * trade offer without a count passes 0. Numeric bounds come from the argument types, so
     * out-of-range input never reaches a handler and is reported by Brigadier as a syntax error.
     */
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The receiver is a plain word rather than an entity selector, so a name of an offline
        // player can be typed. Completion offers online names plus names from the directory. The
        // amount parser allows 0, and handlePay is the step that rejects it.
        dispatcher.register(
            Commands.literal(CMD_PAY)
                .then(Commands.argument(ARG_PLAYER, StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.suggest(this.knownPlayerNames(context.getSource()), builder))
                    .then(Commands.argument(ARG_AMOUNT, DoubleArgumentType.doubleArg(0))
                    .executes(context -> {
                        // getPlayerOrException throws a CommandSyntaxException for a source that
                        // is not a player, such as the server console, and Brigadier reports it as
                        // a failure, so only players can send money.
                        ServerPlayer sender = context.getSource().getPlayerOrException();
                        String receiverName = StringArgumentType.getString(context, ARG_PLAYER);
                        double amount = DoubleArgumentType.getDouble(context, ARG_AMOUNT);
                        // The server is passed along so that handlePay can search the online list
                        // and the name cache for the receiver.
                        return handlePay(context.getSource().getServer(), sender, receiverName, amount);
                    })
                )
            )
        );

        // Bare /balance shows the caller's own account. The form with a name is gated by its own
        // requires at gamemaster level, which also hides that argument from other players'
        // completion.
        dispatcher.register(
            Commands.literal(CMD_BALANCE)
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    double balance = this.balanceManager.getBalance(player.getUUID());
                    // The amount is formatted for this player's locale through Numbers.format, and
                    // the currency name is read from BalanceManager.CURRENCY at send time, so a
                    // rename shows on the next query.
                    player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "balance.info", Numbers.format(player, balance), BalanceManager.CURRENCY)));
                    return 1;
                })
                .then(Commands.argument(ARG_PLAYER, StringArgumentType.word())
                    .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                    .suggests((context, builder) -> SharedSuggestionProvider.suggest(this.knownPlayerNames(context.getSource()), builder))
                    .executes(context -> handleBalanceLookup(context, StringArgumentType.getString(context, ARG_PLAYER)))
                )
        );

        // claimDailyReward's int result is returned unchanged as the command result, so success
        // and refusal are decided entirely there.
        dispatcher.register(
            Commands.literal(CMD_DAILY_REWARD)
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    return this.rewardManager.claimDailyReward(player);
                })
        );

        // Page numbers start at 1, enforced by the parser. The paged and page-less branches each
        // repeat the same availability check, so either form is refused in the same way.
        dispatcher.register(
            Commands.literal(CMD_LEADERBOARD)
                .then(
                    Commands.argument(ARG_PAGE, IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // When the leaderboard is disabled in config, only sources with
                            // gamemaster permission may still open it. The permission predicate is
                            // tested against the current source at execution time. For example,
                            // with the status false a normal player gets the disabled message and
                            // result 0, while an operator passes through to openLeaderboard.
                            if (!ModConfigs.LEADERBOARD_STATUS.get() && !Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(ctx.getSource())) {
                                ctx.getSource().sendFailure(Component.literal(Localization.getForPlayer(player, "leaderboard.disabled")));
                                return 0;
                            }
                            int page = IntegerArgumentType.getInteger(ctx, ARG_PAGE);
                            this.leaderboardManager.openLeaderboard(player, page);
                            return 1;
            })
        )
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    if (!ModConfigs.LEADERBOARD_STATUS.get() && !Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(ctx.getSource())) {
                        ctx.getSource().sendFailure(Component.literal(Localization.getForPlayer(player, "leaderboard.disabled")));
                        return 0;
                    }
                    this.leaderboardManager.openLeaderboard(player, 1);
                    return 1;
                })
        );

        // The list literal and the player argument are siblings. Brigadier tries a matching
        // literal in place of the argument, so /bounty list always opens the list. Any other word
        // or selector is parsed as a player.
        dispatcher.register(
            Commands.literal(CMD_BOUNTY)
                .then(
                    Commands.literal(SUB_LIST)
                        .then(Commands.argument(ARG_PAGE, IntegerArgumentType.integer(1))
                            .executes(ctx -> openBountyList(ctx, IntegerArgumentType.getInteger(ctx, ARG_PAGE)))
                        )
                        .executes(ctx -> openBountyList(ctx, 1))
                )
                .then(Commands.argument(ARG_PLAYER, EntityArgument.player())
                    .then(Commands.argument(ARG_AMOUNT, DoubleArgumentType.doubleArg(0))
                        .executes(context -> {
                            ServerPlayer placer = context.getSource().getPlayerOrException();
                            ServerPlayer target = EntityArgument.getPlayer(context, ARG_PLAYER);
                            double amount = DoubleArgumentType.getDouble(context, ARG_AMOUNT);
                            // The parser only rules out negative amounts. This node does no other
                            // checking, so any further limit on the amount comes from placeBounty.
                            return this.bountyManager.placeBounty(placer, target, amount);
                        })
                    )
                    .executes(context -> {
                        ServerPlayer requester = context.getSource().getPlayerOrException();
                        ServerPlayer target = EntityArgument.getPlayer(context, ARG_PLAYER);
                        return this.bountyManager.queryBounty(requester, target);
                    })
                )
        );

        // Takes no arguments. The config gates and the flip of visibility live in
        // toggleScoreboard.
        dispatcher.register(
            Commands.literal(CMD_SCOREBOARD)
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    return toggleScoreboard(ctx, player);
                })
        );

        // The calling player is the seller and the entity argument is the buyer. accept, deny and
        // cancel are passed only the caller, so tradeManager decides on its own which trade they
        // apply to.
        dispatcher.register(
            Commands.literal(CMD_TRADE)
                .then(Commands.literal(SUB_ACCEPT)
                    .executes(ctx -> this.tradeManager.accept(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal(SUB_DENY)
                    .executes(ctx -> this.tradeManager.deny(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal(SUB_CANCEL)
                    .executes(ctx -> this.tradeManager.cancel(ctx.getSource().getPlayerOrException())))
                .then(Commands.argument(ARG_PLAYER, EntityArgument.player())
                    .then(Commands.argument(ARG_PRICE, DoubleArgumentType.doubleArg(0))
                        .then(Commands.argument(ARG_COUNT, IntegerArgumentType.integer(1))
                            .executes(context -> {
                                // Used when a count is typed. The count parser starts at 1, so
                                // this path never passes 0 to offer.
                                ServerPlayer seller = context.getSource().getPlayerOrException();
                                ServerPlayer buyer = EntityArgument.getPlayer(context, ARG_PLAYER);
                                double price = DoubleArgumentType.getDouble(context, ARG_PRICE);
                                int count = IntegerArgumentType.getInteger(context, ARG_COUNT);
                                return this.tradeManager.offer(seller, buyer, price, count);
                            }))
                        .executes(context -> {
                            // When no count is given, offer is passed 0. The count node can never
                            // yield that value, so offer can tell this form apart from an explicit
                            // count.
                            ServerPlayer seller = context.getSource().getPlayerOrException();
                            ServerPlayer buyer = EntityArgument.getPlayer(context, ARG_PLAYER);
                            double price = DoubleArgumentType.getDouble(context, ARG_PRICE);
                            return this.tradeManager.offer(seller, buyer, price, 0);
                        })))
        );

        // Same shape as the trade tree: accept, deny and cancel act for the caller alone. A
        // challenge needs both an online opponent and a stake, since the stake has no default. The
        // stake parser allows 0, so any lower limit beyond that is up to challenge.
        dispatcher.register(
            Commands.literal(CMD_COINFLIP)
                .then(Commands.literal(SUB_ACCEPT)
                    .executes(ctx -> this.coinflipManager.accept(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal(SUB_DENY)
                    .executes(ctx -> this.coinflipManager.deny(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal(SUB_CANCEL)
                    .executes(ctx -> this.coinflipManager.cancel(ctx.getSource().getPlayerOrException())))
                .then(Commands.argument(ARG_PLAYER, EntityArgument.player())
                    .then(Commands.argument(ARG_AMOUNT, DoubleArgumentType.doubleArg(0))
                        .executes(context -> this.coinflipManager.challenge(
                            context.getSource().getPlayerOrException(),
                            EntityArgument.getPlayer(context, ARG_PLAYER),
                            DoubleArgumentType.getDouble(context, ARG_AMOUNT)))))
        );

        // buy without a count buys one ticket. Both the info literal and bare /lottery call info,
        // so the two forms behave the same.
        dispatcher.register(
            Commands.literal(CMD_LOTTERY)
                .then(Commands.literal(SUB_BUY)
                    .then(Commands.argument(ARG_COUNT, IntegerArgumentType.integer(1))
                        .executes(ctx -> this.lotteryManager.buy(ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, ARG_COUNT))))
                    .executes(ctx -> this.lotteryManager.buy(ctx.getSource().getPlayerOrException(), 1)))
                .then(Commands.literal(SUB_INFO)
                    .executes(ctx -> this.lotteryManager.info(ctx.getSource().getPlayerOrException())))
                .executes(ctx -> this.lotteryManager.info(ctx.getSource().getPlayerOrException()))
        );

        // The requires on the root hides every admin subcommand from sources below gamemaster
        // level, including from completion. Subcommands here mostly read the source with
        // getPlayer, which returns null instead of throwing for the console, and use it only to
        // pick message language and number format. sendSuccess with true also relays the reply to
        // other operators and the server log. shop_create passes -1 when the sell price is
        // omitted, and casino_create reads CASINO_SLOTS_ITEM_COUNT at execution time when the
        // count is omitted.
        dispatcher.register(
            Commands.literal(CMD_RSECO)
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))

                .then(
                    Commands.literal(SUB_SET)
                        .then(Commands.argument(ARG_PLAYER, StringArgumentType.word())
                            .suggests((context, builder) -> SharedSuggestionProvider.suggest(this.knownPlayerNames(context.getSource()), builder))
                            .then(Commands.argument(ARG_AMOUNT, DoubleArgumentType.doubleArg(0))
                                .executes(context -> handleAdminSet(context, StringArgumentType.getString(context, ARG_PLAYER), DoubleArgumentType.getDouble(context, ARG_AMOUNT)))
                    )
                )
            )
                .then(
                    Commands.literal(SUB_ADD)
                        .then(Commands.argument(ARG_PLAYER, StringArgumentType.word())
                            .suggests((context, builder) -> SharedSuggestionProvider.suggest(this.knownPlayerNames(context.getSource()), builder))
                            .then(Commands.argument(ARG_AMOUNT, DoubleArgumentType.doubleArg(0))
                                .executes(context -> handleAdminAdd(context, StringArgumentType.getString(context, ARG_PLAYER), DoubleArgumentType.getDouble(context, ARG_AMOUNT)))
                    )
                )
            )
                .then(
                    Commands.literal(SUB_REMOVE)
                        .then(Commands.argument(ARG_PLAYER, StringArgumentType.word())
                            .suggests((context, builder) -> SharedSuggestionProvider.suggest(this.knownPlayerNames(context.getSource()), builder))
                            .then(Commands.argument(ARG_AMOUNT, DoubleArgumentType.doubleArg(0))
                                .executes(context -> handleAdminRemove(context, StringArgumentType.getString(context, ARG_PLAYER), DoubleArgumentType.getDouble(context, ARG_AMOUNT)))
                    )
                )
            )
                .then(
                    Commands.literal(SUB_RENAME)
                        .then(Commands.argument(ARG_CURRENCY_NAME, StringArgumentType.string())
                            .executes(
                                context -> {
                                    // This is the only path in the file that writes
                                    // ModConfigs.CURRENCY. The argument type is a quotable string,
                                    // so a name containing spaces can be given in quotes.
                                    ServerPlayer admin = context.getSource().getPlayer();
                                    String newCurrencyName = StringArgumentType.getString(context, ARG_CURRENCY_NAME);
                                    ModConfigs.CURRENCY.set(newCurrencyName);
                                    // The currency name is re-read after the config write so that
                                    // BalanceManager.CURRENCY carries the new name. The success
                                    // message reads it afterwards.
                                    BalanceManager.loadCurrency();
                                    String msg = Localization.getForPlayer(admin, "admin.rename", BalanceManager.CURRENCY);
                                    context.getSource().sendSuccess(() -> Component.literal(msg), true);
                                    return 1;
                                }
                            )
                        )
                    )
                .then(
                    Commands.literal(SUB_SET_REWARD)
                        .then(Commands.argument(ARG_MIN_REWARD, IntegerArgumentType.integer(0))
                            .then(Commands.argument(ARG_MAX_REWARD, IntegerArgumentType.integer(0))
                                .executes(context -> {
                                    // Both bounds are non-negative by the parser. Equal bounds are
                                    // accepted and give a fixed reward range.
                                    ServerPlayer admin = context.getSource().getPlayer();
                                    int min = IntegerArgumentType.getInteger(context, ARG_MIN_REWARD);
                                    int max = IntegerArgumentType.getInteger(context, ARG_MAX_REWARD);

                                    // The order check runs before either value is written, so this
                                    // command never leaves an inverted range in the config. For
                                    // example, 50 and 10 gives the invalid message and result 0
                                    // with both settings unchanged, while 10 and 50 writes both.
                                    if (min > max) {
                                        context.getSource().sendFailure(Component.literal(Localization.getForPlayer(admin, "admin.dailyreward.invalid")));
                                        return 0;
                                    }
                                    ModConfigs.DAILY_REWARD_MIN.set(min);
                                    ModConfigs.DAILY_REWARD_MAX.set(max);
                                    String msg = Localization.getForPlayer(admin, "admin.dailyreward", Numbers.format(admin, min), Numbers.format(admin, max));
                                    context.getSource().sendSuccess(() -> Component.literal(msg), true);
                                    return 1;
                                })))
                )
                .then(
                    Commands.literal(SUB_LEADERBOARD)
                        .then(Commands.argument(ARG_STATUS, StringArgumentType.string())
                            .suggests((context, builder) -> {
                                // Suggestions are only hints. The string argument accepts any
                                // text, and the executes body does the real validation.
                                builder.suggest(OPT_ENABLE);
                                builder.suggest(OPT_DISABLE);
                                return builder.buildFuture();
                            })
                            .executes(context -> {
                                ServerPlayer admin = context.getSource().getPlayer();
                                String statusArg = StringArgumentType.getString(context, ARG_STATUS).toLowerCase(Locale.ROOT);

                                // The same enable, disable or reject pattern repeats for the
                                // bounty, scoreboard, trade, shop, lottery and casino switches,
                                // differing only in the config key and message keys. A change to
                                // the accepted words has to be made in each copy.
                                boolean enabled;
                                if (statusArg.equals(OPT_ENABLE)) {
                                    enabled = true;
                                } else if (statusArg.equals(OPT_DISABLE)) {
                                    enabled = false;
                                } else {
                                    context.getSource().sendFailure(Component.literal(Localization.getForPlayer(admin, "admin.leaderboard.invalid")));
                                    return 0;
                                }
                                // Only the config value changes. The player leaderboard commands
                                // read this flag on every call, so the new state applies to the
                                // next use.
                                ModConfigs.LEADERBOARD_STATUS.set(enabled);
                                String statusText = enabled
                                        ? Localization.getForPlayer(admin, "admin.leaderboard.enabled")
                                        : Localization.getForPlayer(admin, "admin.leaderboard.disabled");
                                context.getSource().sendSuccess(() -> Component.literal(statusText), true);
                                return 1;
                            })
                    )
                )
                .then(
                    Commands.literal(SUB_BOUNTY_SET)
                        .then(Commands.argument(ARG_PLAYER, EntityArgument.player())
                            .then(Commands.argument(ARG_AMOUNT, DoubleArgumentType.doubleArg(0))
                                .executes(context -> {
                                    // The target must be online because of the entity argument.
                                    ServerPlayer target = EntityArgument.getPlayer(context, ARG_PLAYER);
                                    double amount = DoubleArgumentType.getDouble(context, ARG_AMOUNT);
                                    // The command source, not a player, is passed so that
                                    // bountyManager can reply to whoever ran the command, the
                                    // console included.
                                    return this.bountyManager.adminSet(context.getSource(), target, amount);
                                })))
                )
                .then(
                    Commands.literal(SUB_BOUNTY_REMOVE)
                        .then(Commands.argument(ARG_PLAYER, EntityArgument.player())
                            .executes(context -> {
                                ServerPlayer target = EntityArgument.getPlayer(context, ARG_PLAYER);
                                return this.bountyManager.adminRemove(context.getSource(), target);
                            }))
                )
                .then(
                    Commands.literal(SUB_BOUNTY_MIN)
                        .then(Commands.argument(ARG_AMOUNT, DoubleArgumentType.doubleArg(0))
                            .executes(context -> {
                                ServerPlayer admin = context.getSource().getPlayer();
                                double amount = DoubleArgumentType.getDouble(context, ARG_AMOUNT);
                                // The new minimum is written without comparing it to bounties that
                                // already exist. The reply shows the value with the current
                                // currency name.
                                ModConfigs.BOUNTY_MIN_AMOUNT.set(amount);
                                String msg = Localization.getForPlayer(admin, "bounty.admin.min", Numbers.format(admin, amount), BalanceManager.CURRENCY);
                                context.getSource().sendSuccess(() -> Component.literal(msg), true);
                                return 1;
                            }))
                )
                .then(
                    Commands.literal(SUB_BOUNTY_EXPIRY)
                        .then(Commands.argument(ARG_EXPIRY_HOURS, IntegerArgumentType.integer(0))
                            .executes(context -> {
                                ServerPlayer admin = context.getSource().getPlayer();
                                // The parser's lower bound is 0, so the only non-positive value
                                // that can arrive here is 0.
                                int hours = IntegerArgumentType.getInteger(context, ARG_EXPIRY_HOURS);
                                ModConfigs.BOUNTY_EXPIRY_HOURS.set(hours);
                                // A non-positive value selects the infinite-expiry message, and
                                // any other value is shown as a number of hours. For example, 0
                                // gives the infinite variant, while 24 gives the expiry message
                                // with 24.
                                String msg = hours <= 0
                                        ? Localization.getForPlayer(admin, "bounty.admin.expiry.infinite")
                                        : Localization.getForPlayer(admin, "bounty.admin.expiry", hours);
                                context.getSource().sendSuccess(() -> Component.literal(msg), true);
                                return 1;
                            }))
                )
                .then(
                    Commands.literal(SUB_BOUNTY_STATUS)
                        .then(Commands.argument(ARG_STATUS, StringArgumentType.string())
                            .suggests((context, builder) -> {
                                builder.suggest(OPT_ENABLE);
                                builder.suggest(OPT_DISABLE);
                                return builder.buildFuture();
                            })
                            .executes(context -> {
                                // Same parsing as the other status switches. Only the message keys
                                // and the config flag differ.
                                ServerPlayer admin = context.getSource().getPlayer();
                                String statusArg = StringArgumentType.getString(context, ARG_STATUS).toLowerCase(Locale.ROOT);
                                boolean enabled;
                                if (statusArg.equals(OPT_ENABLE)) {
                                    enabled = true;
                                } else if (statusArg.equals(OPT_DISABLE)) {
                                    enabled = false;
                                } else {
                                    context.getSource().sendFailure(Component.literal(Localization.getForPlayer(admin, "bounty.admin.invalid")));
                                    return 0;
                                }
                                ModConfigs.BOUNTY_STATUS.set(enabled);
                                String statusText = enabled
                                        ? Localization.getForPlayer(admin, "bounty.admin.enabled")
                                        : Localization.getForPlayer(admin, "bounty.admin.disabled");
                                context.getSource().sendSuccess(() -> Component.literal(statusText), true);
                                return 1;
                            }))
                )
                .then(
                    Commands.literal(SUB_SCOREBOARD)
                        .then(Commands.argument(ARG_STATUS, StringArgumentType.string())
                            .suggests((context, builder) -> {
                                builder.suggest(OPT_ENABLE);
                                builder.suggest(OPT_DISABLE);
                                return builder.buildFuture();
                            })
                            .executes(context -> {
                                ServerPlayer admin = context.getSource().getPlayer();
                                String statusArg = StringArgumentType.getString(context, ARG_STATUS).toLowerCase(Locale.ROOT);
                                boolean enabled;
                                if (statusArg.equals(OPT_ENABLE)) {
                                    enabled = true;
                                } else if (statusArg.equals(OPT_DISABLE)) {
                                    enabled = false;
                                } else {
                                    context.getSource().sendFailure(Component.literal(Localization.getForPlayer(admin, "scoreboard.admin.invalid")));
                                    return 0;
                                }
                                // refreshAll runs after the write, so whatever it reads from the
                                // config already sees the new status. Running it before the set
                                // would redraw players' displays with the old value.
                                ModConfigs.SCOREBOARD_STATUS.set(enabled);
                                this.scoreboardManager.refreshAll();
                                String statusText = enabled
                                        ? Localization.getForPlayer(admin, "scoreboard.admin.enabled")
                                        : Localization.getForPlayer(admin, "scoreboard.admin.disabled");
                                context.getSource().sendSuccess(() -> Component.literal(statusText), true);
                                return 1;
                            }))
                )
                .then(
                    Commands.literal(SUB_TRADE_STATUS)
                        .then(Commands.argument(ARG_STATUS, StringArgumentType.string())
                            .suggests((context, builder) -> {
                                builder.suggest(OPT_ENABLE);
                                builder.suggest(OPT_DISABLE);
                                return builder.buildFuture();
                            })
                            .executes(context -> {
                                // Only TRADE_STATUS is written here, and nothing already in
                                // progress is touched by this handler.
                                ServerPlayer admin = context.getSource().getPlayer();
                                String statusArg = StringArgumentType.getString(context, ARG_STATUS).toLowerCase(Locale.ROOT);
                                boolean enabled;
                                if (statusArg.equals(OPT_ENABLE)) {
                                    enabled = true;
                                } else if (statusArg.equals(OPT_DISABLE)) {
                                    enabled = false;
                                } else {
                                    context.getSource().sendFailure(Component.literal(Localization.getForPlayer(admin, "trade.admin.invalid")));
                                    return 0;
                                }
                                ModConfigs.TRADE_STATUS.set(enabled);
                                String statusText = enabled
                                        ? Localization.getForPlayer(admin, "trade.admin.enabled")
                                        : Localization.getForPlayer(admin, "trade.admin.disabled");
                                context.getSource().sendSuccess(() -> Component.literal(statusText), true);
                                return 1;
                            }))
                )
                .then(
                    Commands.literal(SUB_SHOP_STATUS)
                        .then(Commands.argument(ARG_STATUS, StringArgumentType.string())
                            .suggests((context, builder) -> {
                                builder.suggest(OPT_ENABLE);
                                builder.suggest(OPT_DISABLE);
                                return builder.buildFuture();
                            })
                            .executes(context -> {
                                // Only SHOP_STATUS is written here. Reading it is left to the shop
                                // code.
                                ServerPlayer admin = context.getSource().getPlayer();
                                String statusArg = StringArgumentType.getString(context, ARG_STATUS).toLowerCase(Locale.ROOT);
                                boolean enabled;
                                if (statusArg.equals(OPT_ENABLE)) {
                                    enabled = true;
                                } else if (statusArg.equals(OPT_DISABLE)) {
                                    enabled = false;
                                } else {
                                    context.getSource().sendFailure(Component.literal(Localization.getForPlayer(admin, "shop.admin.invalid")));
                                    return 0;
                                }
                                ModConfigs.SHOP_STATUS.set(enabled);
                                String statusText = enabled
                                        ? Localization.getForPlayer(admin, "shop.admin.enabled")
                                        : Localization.getForPlayer(admin, "shop.admin.disabled");
                                context.getSource().sendSuccess(() -> Component.literal(statusText), true);
                                return 1;
                            }))
                )
                .then(
                    Commands.literal(SUB_SHOP_CREATE)
                        .then(Commands.argument(ARG_ITEM, StringArgumentType.word())
                            .suggests((context, builder) -> SharedSuggestionProvider.suggest(itemNames(), builder))
                            .then(Commands.argument(ARG_COUNT, IntegerArgumentType.integer(1, 2304))
                                .then(Commands.argument(ARG_BUY_PRICE, DoubleArgumentType.doubleArg(-1))
                                    .then(Commands.argument(ARG_SELL_PRICE, DoubleArgumentType.doubleArg(-1))
                                        .executes(context -> this.shopManager.createAdminShop(
                                                context.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(context, ARG_ITEM),
                                                IntegerArgumentType.getInteger(context, ARG_COUNT),
                                                DoubleArgumentType.getDouble(context, ARG_BUY_PRICE),
                                                DoubleArgumentType.getDouble(context, ARG_SELL_PRICE))))
                                    .executes(context -> this.shopManager.createAdminShop(
                                            context.getSource().getPlayerOrException(),
                                            StringArgumentType.getString(context, ARG_ITEM),
                                            IntegerArgumentType.getInteger(context, ARG_COUNT),
                                            DoubleArgumentType.getDouble(context, ARG_BUY_PRICE),
                                            -1))))))
                .then(
                    Commands.literal(SUB_LOTTERY_STATUS)
                        .then(Commands.argument(ARG_STATUS, StringArgumentType.string())
                            .suggests((context, builder) -> {
                                builder.suggest(OPT_ENABLE);
                                builder.suggest(OPT_DISABLE);
                                return builder.buildFuture();
                            })
                            .executes(context -> {
                                // Only LOTTERY_STATUS is written. Draw timing is changed only by
                                // the interval subcommand, which reschedules.
                                ServerPlayer admin = context.getSource().getPlayer();
                                String statusArg = StringArgumentType.getString(context, ARG_STATUS).toLowerCase(Locale.ROOT);
                                boolean enabled;
                                if (statusArg.equals(OPT_ENABLE)) {
                                    enabled = true;
                                } else if (statusArg.equals(OPT_DISABLE)) {
                                    enabled = false;
                                } else {
                                    context.getSource().sendFailure(Component.literal(Localization.getForPlayer(admin, "lottery.admin.invalid")));
                                    return 0;
                                }
                                ModConfigs.LOTTERY_STATUS.set(enabled);
                                String statusText = enabled
                                        ? Localization.getForPlayer(admin, "lottery.admin.enabled")
                                        : Localization.getForPlayer(admin, "lottery.admin.disabled");
                                context.getSource().sendSuccess(() -> Component.literal(statusText), true);
                                return 1;
                            }))
                )
                .then(
                    Commands.literal(SUB_LOTTERY_DRAW)
                        .executes(context -> this.lotteryManager.adminDraw(context.getSource()))
                )
                .then(
                    Commands.literal(SUB_LOTTERY_PRICE)
                        .then(Commands.argument(ARG_PRICE, DoubleArgumentType.doubleArg(0))
                            .executes(context -> {
                                // The price parser allows 0. Only the config value changes here.
                                ServerPlayer admin = context.getSource().getPlayer();
                                double price = DoubleArgumentType.getDouble(context, ARG_PRICE);
                                ModConfigs.LOTTERY_TICKET_PRICE.set(price);
                                String msg = Localization.getForPlayer(admin, "lottery.admin.price", Numbers.format(admin, price), BalanceManager.CURRENCY);
                                context.getSource().sendSuccess(() -> Component.literal(msg), true);
                                return 1;
                            }))
                )
                .then(
                    Commands.literal(SUB_LOTTERY_INTERVAL)
                        .then(Commands.argument(ARG_MINUTES, IntegerArgumentType.integer(1))
                            .executes(context -> {
                                ServerPlayer admin = context.getSource().getPlayer();
                                // The parser requires at least one minute.
                                int minutes = IntegerArgumentType.getInteger(context, ARG_MINUTES);
                                ModConfigs.LOTTERY_INTERVAL_MINUTES.set(minutes);
                                // reschedule runs after the config write, so it sees the new
                                // interval. Without this call the change would be stored but the
                                // schedule it drives would not be told.
                                this.lotteryManager.reschedule();
                                String msg = Localization.getForPlayer(admin, "lottery.admin.interval", minutes);
                                context.getSource().sendSuccess(() -> Component.literal(msg), true);
                                return 1;
                            }))
                )
                .then(
                    Commands.literal(SUB_CASINO_STATUS)
                        .then(Commands.argument(ARG_STATUS, StringArgumentType.string())
                            .suggests((context, builder) -> {
                                builder.suggest(OPT_ENABLE);
                                builder.suggest(OPT_DISABLE);
                                return builder.buildFuture();
                            })
                            .executes(context -> {
                                // Only CASINO_STATUS is written here, with the same accepted words
                                // as the other switches.
                                ServerPlayer admin = context.getSource().getPlayer();
                                String statusArg = StringArgumentType.getString(context, ARG_STATUS).toLowerCase(Locale.ROOT);
                                boolean enabled;
                                if (statusArg.equals(OPT_ENABLE)) {
                                    enabled = true;
                                } else if (statusArg.equals(OPT_DISABLE)) {
                                    enabled = false;
                                } else {
                                    context.getSource().sendFailure(Component.literal(Localization.getForPlayer(admin, "casino.admin.invalid")));
                                    return 0;
                                }
                                ModConfigs.CASINO_STATUS.set(enabled);
                                String statusText = enabled
                                        ? Localization.getForPlayer(admin, "casino.admin.enabled")
                                        : Localization.getForPlayer(admin, "casino.admin.disabled");
                                context.getSource().sendSuccess(() -> Component.literal(statusText), true);
                                return 1;
                            }))
                )
                .then(
                    Commands.literal(SUB_CASINO_CREATE)
                        .then(Commands.argument(ARG_BET, DoubleArgumentType.doubleArg(0.01))
                            .then(Commands.argument(ARG_MAX_WIN, DoubleArgumentType.doubleArg(0.01))
                                .then(Commands.argument(ARG_COUNT, IntegerArgumentType.integer(1, 2304))
                                    .executes(context -> this.casinoManager.createAdminMachine(
                                            context.getSource().getPlayerOrException(),
                                            DoubleArgumentType.getDouble(context, ARG_BET),
                                            DoubleArgumentType.getDouble(context, ARG_MAX_WIN),
                                            IntegerArgumentType.getInteger(context, ARG_COUNT))))
                            .executes(context -> this.casinoManager.createAdminMachine(
                                    context.getSource().getPlayerOrException(),
                                    DoubleArgumentType.getDouble(context, ARG_BET),
                                    DoubleArgumentType.getDouble(context, ARG_MAX_WIN),
                                    ModConfigs.CASINO_SLOTS_ITEM_COUNT.get()))))
                )
                .then(
                    Commands.literal(SUB_RELOAD)
                        .executes(
                            context -> {
                                // The reload call runs before the reply is built, so if it throws,
                                // no success message is sent and Brigadier reports the error
                                // instead.
                                ServerPlayer admin = context.getSource().getPlayer();
                                ObtaTra.getInstance().reload();
                                String msg = Localization.getForPlayer(admin, "admin.reload");
                                context.getSource().sendSuccess(() -> Component.literal(msg), true);
                                return 1;
                            }
                        )
                    )
        );
    }

    /**
     * Static, so one cached list is shared by every CommandManager instance. Nothing in this class
     * ever clears it, including the reload subcommand.
     */
    private static List<String> itemNames;

    /**
     * Lazily builds the item id list for shop suggestions on first use and then reuses it for the
     * life of the class. Registry keys added after that first call will not appear in suggestions.
     * The item argument is a single word, which cannot hold a colon, so vanilla ids are offered
     * without their namespace; the shop resolves them either way.
     */
    private static Iterable<String> itemNames() {
        if (CommandManager.itemNames == null) {
            List<String> names = new ArrayList<>();
            for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
                // The regex is anchored, so only a leading minecraft: is removed. For example,
                // minecraft:oak_log becomes oak_log, and ids in any other namespace are added
                // unchanged.
                names.add(id.toString().replaceFirst("^minecraft:", ""));
            }
            // The field is assigned only after the loop finishes, so a non-null value always
            // refers to a complete list.
            CommandManager.itemNames = names;
        }
        return CommandManager.itemNames;
    }

    /**
     * Backs both bounty list forms, so the page-less call is checked the same way as the paged
     * one. When BOUNTY_STATUS is off only gamemasters get through, mirroring the leaderboard
     * check. The place and query forms of /bounty call bountyManager directly and do not pass
     * through this check.
     */
    private int openBountyList(CommandContext<CommandSourceStack> ctx, int page) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        if (!ModConfigs.BOUNTY_STATUS.get() && !Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(ctx.getSource())) {
            ctx.getSource().sendFailure(Component.literal(Localization.getForPlayer(player, "bounty.disabled")));
            return 0;
        }
        this.bountyListManager.openBountyList(player, page);
        return 1;
    }

    /**
     * Checks two config gates in order: the server-wide scoreboard status first, then whether
     * players may toggle their own display. Unlike the leaderboard and bounty list, no permission
     * level bypasses either gate.
     */
    private int toggleScoreboard(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        if (!ModConfigs.SCOREBOARD_STATUS.get()) {
            ctx.getSource().sendFailure(Component.literal(Localization.getForPlayer(player, "scoreboard.disabled")));
            return 0;
        }
        if (!ModConfigs.SCOREBOARD_ALLOW_PLAYER_TOGGLE.get()) {
            ctx.getSource().sendFailure(Component.literal(Localization.getForPlayer(player, "scoreboard.toggle.forbidden")));
            return 0;
        }
        // The new state is the inverse of the current one. For example, a player who currently
        // sees the scoreboard gets visible false and the hidden message.
        boolean visible = !this.scoreboardManager.isVisibleFor(player.getUUID());
        this.scoreboardManager.setVisibleFor(player, visible);
        player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, visible ? "scoreboard.toggle.shown" : "scoreboard.toggle.hidden")));
        return 1;
    }

    /**
     * Checks run in a fixed order: a positive amount, a resolvable receiver, a receiver other than
     * the sender, then the debit, and only then the credit. Each refusal messages the sender and
     * returns 0.
     */
    private int handlePay(MinecraftServer server, ServerPlayer sender, String receiverName, double amount) {
        // The parser accepts 0, so this check is what rejects it. For example, /pay with an amount
        // of 0 gets the invalid message and result 0.
        if (amount <= 0) {
            sender.sendSystemMessage(Component.literal(Localization.getForPlayer(sender, "pay.invalid")));
            return 0;
        }

        ServerPlayer receiver = server.getPlayerList().getPlayerByName(receiverName);
        // An online match is used first. Only when none is found does the slower offline lookup
        // run.
        UUID receiverId = receiver != null ? receiver.getUUID() : resolveOfflinePlayer(server, receiverName);
        if (receiverId == null) {
            sender.sendSystemMessage(Component.literal(Localization.getForPlayer(sender, "pay.unknown_player", receiverName)));
            return 0;
        }
        // The comparison is done on UUIDs rather than names, so paying yourself is caught however
        // the name is typed, including when it was found through the offline lookup.
        if (receiverId.equals(sender.getUUID())) {
            sender.sendSystemMessage(Component.literal(Localization.getForPlayer(sender, "pay.self")));
            return 0;
        }
        // The credit happens only after subtractBalance reports success. Reversing the two steps
        // would credit the receiver even when the sender could not pay.
        if (!this.balanceManager.subtractBalance(sender.getUUID(), amount)) {
            sender.sendSystemMessage(Component.literal(Localization.getForPlayer(sender, "pay.insufficient")));
            return 0;
        }
        this.balanceManager.addBalance(receiverId, amount);
        // An online receiver is shown by their current profile name. Otherwise the directory name
        // is used, falling back to the text as typed.
        String displayName = receiver != null ? receiver.getName().getString() : displayName(server, receiverId, receiverName);
        // A separate message key is used for offline receivers.
        sender.sendSystemMessage(Component.literal(Localization.getForPlayer(sender, receiver != null ? "pay.send" : "pay.send_offline",
                Numbers.format(sender, amount), BalanceManager.CURRENCY, displayName)));
        // Only an online receiver is messaged. An offline receiver gets no notice from this
        // method.
        if (receiver != null) {
            receiver.sendSystemMessage(Component.literal(Localization.getForPlayer(receiver, "pay.receive",
                    Numbers.format(receiver, amount), BalanceManager.CURRENCY, sender.getName().getString())));
        }
        return 1;
    }

    /**
     * Tries the PlayerDirectory first. If that fails, it scans every UUID that holds a balance and
     * looks each one up in the server's name-to-id cache, comparing names without regard to case.
     * The scan grows with the number of accounts, and it returns null when neither source knows
     * the name.
     */
    private UUID resolveOfflinePlayer(MinecraftServer server, String name) {
        UUID known = this.playerDirectory.lookup(name);
        if (known != null) {
            return known;
        }
        for (UUID uuid : this.balanceManager.getBalances().keySet()) {
            // A UUID with no cache entry maps to null. Because equalsIgnoreCase(null) is false,
            // such accounts are skipped instead of matched.
            String cached = server.services().nameToIdCache().get(uuid).map(NameAndId::name).orElse(null);
            if (name.equalsIgnoreCase(cached)) {
                // The first match in the balance map's iteration order is returned, so if two
                // accounts carry names that differ only in case, which one is chosen depends on
                // that order.
                return uuid;
            }
        }
        return null;
    }

    /**
     * The same online-then-offline chain that handlePay performs inline. The admin handlers and
     * the balance lookup use it.
     */
    private UUID resolvePlayer(MinecraftServer server, String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        return online != null ? online.getUUID() : resolveOfflinePlayer(server, name);
    }

    /**
     * Prefers the live name of an online player, then the directory's stored name, then the
     * caller's fallback, which in this class is always the name the admin typed.
     */
    private String displayName(MinecraftServer server, UUID uuid, String fallback) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            return online.getName().getString();
        }
        String known = this.playerDirectory.nameOf(uuid);
        return known != null ? known : fallback;
    }

    /**
     * LinkedHashSet keeps online names first and then directory names in their given order,
     * dropping exact duplicates. Names that differ only in case are kept as separate entries.
     */
    private Set<String> knownPlayerNames(CommandSourceStack source) {
        Set<String> names = new LinkedHashSet<>(source.getOnlinePlayerNames());
        names.addAll(this.playerDirectory.knownNames());
        return names;
    }

    /**
     * Resolves the name, overwrites the balance with the given non-negative amount, and broadcasts
     * the result. An unknown name stops before any write.
     */
    private int handleAdminSet(CommandContext<CommandSourceStack> context, String targetName, double amount) {
        ServerPlayer admin = context.getSource().getPlayer();
        MinecraftServer server = context.getSource().getServer();
        UUID target = resolvePlayer(server, targetName);
        if (target == null) return unknownPlayer(context, admin, targetName);
        this.balanceManager.setBalance(target, amount);
        String msg = Localization.getForPlayer(admin, "admin.balance.set", displayName(server, target, targetName), Numbers.format(admin, amount), BalanceManager.CURRENCY);
        context.getSource().sendSuccess(() -> Component.literal(msg), true);
        return 1;
    }

    /**
     * The amount is only checked as non-negative by the parser, so 0 is accepted and reported as a
     * success.
     */
    private int handleAdminAdd(CommandContext<CommandSourceStack> context, String targetName, double amount) {
        ServerPlayer admin = context.getSource().getPlayer();
        MinecraftServer server = context.getSource().getServer();
        UUID target = resolvePlayer(server, targetName);
        if (target == null) return unknownPlayer(context, admin, targetName);
        this.balanceManager.addBalance(target, amount);
        String msg = Localization.getForPlayer(admin, "admin.balance.add", Numbers.format(admin, amount), BalanceManager.CURRENCY, displayName(server, target, targetName));
        context.getSource().sendSuccess(() -> Component.literal(msg), true);
        return 1;
    }

    /**
     * Uses the same subtractBalance as /pay. When it returns false the admin gets the insufficient
     * message and result 0 instead of the success reply.
     */
    private int handleAdminRemove(CommandContext<CommandSourceStack> context, String targetName, double amount) {
        ServerPlayer admin = context.getSource().getPlayer();
        MinecraftServer server = context.getSource().getServer();
        UUID target = resolvePlayer(server, targetName);
        if (target == null) return unknownPlayer(context, admin, targetName);
        if (!this.balanceManager.subtractBalance(target, amount)) {
            context.getSource().sendFailure(Component.literal(Localization.getForPlayer(admin, "admin.balance.remove.insufficient")));
            return 0;
        }
        String msg = Localization.getForPlayer(admin, "admin.balance.remove", Numbers.format(admin, amount), BalanceManager.CURRENCY, displayName(server, target, targetName));
        context.getSource().sendSuccess(() -> Component.literal(msg), true);
        return 1;
    }

    /**
     * Unlike the other admin handlers, this one uses getPlayerOrException because the reply is a
     * private system message to the requesting player rather than a broadcast, so it cannot run
     * from the console.
     */
    private int handleBalanceLookup(CommandContext<CommandSourceStack> context, String targetName) throws CommandSyntaxException {
        ServerPlayer admin = context.getSource().getPlayerOrException();
        MinecraftServer server = context.getSource().getServer();
        UUID target = resolvePlayer(server, targetName);
        if (target == null) return unknownPlayer(context, admin, targetName);
        double targetBalance = this.balanceManager.getBalance(target);
        admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin, "balance.admin.info", displayName(server, target, targetName), Numbers.format(admin, targetBalance), BalanceManager.CURRENCY)));
        return 1;
    }

    /**
     * Always returns 0, so callers can report an unknown name and end with a single return
     * statement.
     */
    private int unknownPlayer(CommandContext<CommandSourceStack> context, ServerPlayer admin, String name) {
        context.getSource().sendFailure(Component.literal(Localization.getForPlayer(admin, "admin.unknown_player", name)));
        return 0;
    }
}
