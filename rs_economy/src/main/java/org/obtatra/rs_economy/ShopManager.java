package org.obtatra.rs_economy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/**
 * Player and admin shops driven by signs.
 *
 * <h2>Sign layout</h2>
 * <ul>
 *   <li>Line 1: the keyword, optionally followed by an item. Without an item the shop
 *       trades whatever the container holds first.</li>
 *   <li>Line 2: the amount traded at once.</li>
 *   <li>Line 3: the buy price, then the sell price. A disabled price is stored as {@code -1}.</li>
 * </ul>
 *
 * <h2>Interaction</h2>
 * <ul>
 *   <li>Right-click to <b>buy</b> items from the shop.</li>
 *   <li>Shift-right-click to <b>sell</b> items to the shop.</li>
 *   <li>The owner, shift-right-clicking a shop they own, may <b>edit</b> it again.</li>
 * </ul>
 */
public class ShopManager {

    /** Keyword on the first line that marks a shop sign. */
    public static final String KEYWORD = "shop";

    /** Bracketed form of the keyword as shown to players. */
    private static final String KEYWORD_LABEL = "[Shop]";

    /** Pending edits are checked and signs refreshed at most this often. */
    private static final long CHECK_INTERVAL_MS = 1000L;

    /** An edit left unfinished for this long is dropped. */
    private static final long EDIT_WINDOW_MS = 120_000L;

    /** Shops refreshed per check. */
    private static final int REFRESH_BATCH = 20;

    private final BalanceManager balanceManager;
    private final EconomyData economyData;
    private final PlayerDirectory playerDirectory;
    private final MinecraftServer server;

    /** Every known shop, keyed by sign position. */
    private final Map<String, ShopEntry> shops = new HashMap<>();

    /** Watched edits: each opened sign together with what it looked like at the time. */
    private final List<PendingEdit> pending = new ArrayList<>();

    /** Signs that have already warned their owner about running out of items. */
    private final Set<String> depleted = new HashSet<>();

    /** Signs that have already warned their owner about running out of space. */
    private final Set<String> stuffed = new HashSet<>();

    private long lastCheck = 0;
    private int refreshCursor = 0;

    public ShopManager(BalanceManager balanceManager, EconomyData economyData,
                       PlayerDirectory playerDirectory, MinecraftServer server) {
        this.balanceManager = balanceManager;
        this.economyData = economyData;
        this.playerDirectory = playerDirectory;
        this.server = server;
    }

    // ---- state ------------------------------------------------------------

    private record PendingEdit(ServerLevel level, BlockPos pos, UUID editor,
                               List<String> before, long deadline, boolean locked) {}

    /**
     * A parsed price pair. A value of {@code -1} means that the transaction is disabled.
     */
    private record Prices(double buy, double sell) {}

    public void loadShops(Map<String, String> raw) {
        raw.forEach((key, value) -> {
            ShopEntry entry = ShopEntry.deserialize(value);
            if (entry != null) shops.put(key, entry);
        });
    }

    private void store(String key, ShopEntry entry) {
        shops.put(key, entry);
        economyData.setShop(key, entry.serialize());
    }

    /**
     * Removes the shop and clears both warning flags, so a new shop at the same position can warn
     * its owner again.
     */
    private void forget(String key) {
        shops.remove(key);
        depleted.remove(key);
        stuffed.remove(key);
        economyData.removeShop(key);
    }

    // ---- watching edits ---------------------------------------------------

    /** A sign has just been placed. */
    public void onSignPlaced(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!ModConfigs.SHOP_STATUS.get()) return;
        // Only signs mounted on a container can become shops.
        if (Signs.containerFor(level, pos) == null) return;
        watch(player, level, pos, false);
    }

    /** A player has opened a sign for editing. */
    public void onSignOpened(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!ModConfigs.SHOP_STATUS.get()) return;
        if (Signs.containerFor(level, pos) == null) return;
        watch(player, level, pos, false);
    }

    private void watch(ServerPlayer player, ServerLevel level, BlockPos pos, boolean locked) {
        SignBlockEntity sign = Signs.signAt(level, pos);
        // Waxed signs cannot be edited by players, so there is nothing to watch.
        if (sign != null && sign.isWaxed()) return;
        // Do not take over a locked edit of another player.
        PendingEdit held = pendingAt(level, pos);
        // An unlocked edit, or one held by the same player, is taken over.
        if (held != null && held.locked() && !held.editor().equals(player.getUUID())) return;

        // A missing sign counts as four empty lines.
        List<String> before = sign == null ? List.of("", "", "", "") : Signs.readLines(sign);
        // Any earlier watch on this position is replaced, so there is only ever one pending edit
        // per sign. Removing null when nothing is held leaves the list unchanged.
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

    /**
     * Applies a finished edit of a sign: creates, updates or removes the shop, or
     * rejects the edit and restores the sign.
     */
    private void tryCreate(PendingEdit edit, SignBlockEntity sign, List<String> lines) {
        ServerLevel level = edit.level();
        BlockPos pos = edit.pos();
        String posKey = Signs.key(level, pos);

        ShopEntry current = shops.get(posKey);
        boolean existing = current != null;

        ServerPlayer owner = server.getPlayerList().getPlayer(edit.editor());
        // Offline editors and admin shops cannot be edited this way; put the sign back.
        if (owner == null || (current != null && current.admin())) {
            restore(level, pos, sign);
            return;
        }

        // Without the keyword, only an existing shop can be removed by clearing its price line.
        Signs.Keyword head = Signs.keyword(lines.get(0));
        boolean named = KEYWORD.equals(head.word());
        // A locked edit comes from the owner's edit form, so it is handled as a shop even if the
        // keyword line was cleared.
        if (!named && !edit.locked()) {
            // Ordinary signs without the keyword are left untouched.
            if (!existing) return;
            if (lines.get(2).isBlank()) {
                forget(posKey);
                owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, "shop.removed")));
            } else {
                reject(owner, level, pos, sign, "shop.keyword", KEYWORD_LABEL);
            }
            return;
        }

        if (!ModConfigs.SHOP_STATUS.get()) {
            reject(owner, level, pos, sign, "shop.disabled");
            return;
        }
        Container container = Signs.containerFor(level, pos);
        if (container == null) {
            reject(owner, level, pos, sign, "shop.no_container");
            return;
        }
        // A container that carries another player's shop stays theirs, so a second sign cannot
        // sell their stock and take the payment.
        for (BlockPos signPos : shopSignsOn(level, Signs.containerPosFor(level, pos))) {
            ShopEntry other = shops.get(Signs.key(level, signPos));
            if (!other.admin() && !other.owner().equals(owner.getUUID())) {
                reject(owner, level, pos, sign, "shop.container.forbidden", ownerName(other));
                return;
            }
        }

        // For an existing shop, a blank price line removes it even when the keyword is kept.
        if (existing && lines.get(2).isBlank()) {
            forget(posKey);
            owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, "shop.removed")));
            return;
        }

        Prices prices = parsePrices(lines.get(2));
        if (prices == null) {
            reject(owner, level, pos, sign, "shop.invalid_price");
            return;
        }
        // With both prices enabled, a sell price above the buy price would let anyone buy and sell
        // back for a profit, unless the config allows it. For example, buy 10 and sell 12 is
        // rejected.
        if (prices.buy() != -1 && prices.sell() != -1
                && prices.sell() > prices.buy() && !ModConfigs.SHOP_ALLOW_SELL_ABOVE_BUY.get()) {
            reject(owner, level, pos, sign, "shop.price_order");
            return;
        }

        // An empty amount line defaults to 1.
        int count = Signs.parseAmount(lines.get(1), 1);
        if (count <= 0) {
            reject(owner, level, pos, sign, "shop.invalid_amount");
            return;
        }

        // A named item makes a fixed shop; without one the shop trades whatever the
        // container holds first.
        String itemSpec = named ? head.rest() : lines.get(0).strip();
        String itemId = "";
        if (!itemSpec.isBlank()) {
            Item ware = ItemLookup.resolve(itemSpec);
            if (ware == null) {
                reject(owner, level, pos, sign, "shop.unknown_item", itemSpec);
                return;
            }
            itemId = ItemLookup.idOf(ware);
        } else if (Signs.firstItemIn(container) == null) {
            reject(owner, level, pos, sign, "shop.no_item");
            return;
        }

        int limit = ModConfigs.SHOP_MAX_PER_PLAYER.get();
        // The limit counts only new shops. Updating an existing shop never hits it, and 0 or less
        // means no limit.
        if (limit > 0 && !existing && countOwnedBy(owner.getUUID()) >= limit) {
            reject(owner, level, pos, sign, "shop.limit", limit);
            return;
        }

        ShopEntry shop = new ShopEntry(owner.getUUID(), itemId, count, prices.buy(), prices.sell(), false);
        // The item is resolved before storing, so the confirmation and the sign show what will
        // actually be traded.
        Item item = itemOf(shop, container);
        store(posKey, shop);
        render(sign, shop, item, container);
        // Waxing stops other players from rewriting the finished sign.
        sign.setWaxed(true);

        owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner,
                existing ? "shop.updated" : "shop.created",
                displayName(item), Numbers.format(owner, count))));
        if (shop.dynamic()) {
            owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, "shop.created.dynamic")));
        }
        if (shop.sells()) {
            owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner,
                    "shop.created.buy", Numbers.format(owner, shop.buyPrice()), BalanceManager.CURRENCY)));
        }
        if (shop.buys()) {
            owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner,
                    "shop.created.sell", Numbers.format(owner, shop.sellPrice()), BalanceManager.CURRENCY)));
        }
        if (!existing) {
            owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, "shop.created.hint")));
        }
    }

    /** Tells the owner why the edit was rejected and restores the sign. */
    private void reject(ServerPlayer owner, ServerLevel level, BlockPos pos, SignBlockEntity sign,
                        String messageKey, Object... args) {
        owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, messageKey, args)));
        restore(level, pos, sign);
    }

    /**
     * Rewrites a shop sign from its stored entry and waxes it again. Signs without a
     * shop are left as they are.
     */
    private void restore(ServerLevel level, BlockPos pos, SignBlockEntity sign) {
        ShopEntry shop = shops.get(Signs.key(level, pos));
        if (shop == null) return;
        // Admin shops have no container. A player shop whose container is gone keeps its old text
        // but is still waxed.
        Container container = shop.admin() ? null : Signs.containerFor(level, pos);
        if (container != null || shop.admin()) render(sign, shop, itemOf(shop, container), container);
        sign.setWaxed(true);
    }

    /**
     * Reads the price pair out of the price line. Only the first two tokens are used.
     */
    private static Prices parsePrices(String line) {
        Matcher matcher = Signs.PRICE_TOKEN.matcher(line);
        List<Double> values = new ArrayList<>();
        // At most two values are read, so any extra tokens on the line are ignored.
        while (matcher.find() && values.size() < 2) {
            // Group 1 is the disabled marker and is stored as -1.
            if (matcher.group(1) != null) {
                values.add(-1.0);
                continue;
            }
            try {
                // A comma is accepted as the decimal separator. The number is then scaled by the
                // suffix multiplier from group 3.
                values.add(Double.parseDouble(matcher.group(2).replace(',', '.'))
                        * Numbers.multiplier(matcher.group(3)));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // A line with no price at all is invalid.
        if (values.isEmpty()) return null;
        double buy = values.get(0);
        // A single price enables buying only. For example, "5" gives buy 5 and sell -1.
        double sell = values.size() > 1 ? values.get(1) : -1;
        // A shop must allow at least one direction of trade.
        if (buy == -1 && sell == -1) return null;
        return new Prices(buy, sell);
    }

    private static String displayName(Item item) {
        return item == null ? Localization.get("shop.item.any") : ItemLookup.displayName(item);
    }

    // ---- admin shops ------------------------------------------------------

    /**
     * Turns the sign the admin is looking at into an admin shop, which trades without
     * a container.
     *
     * @return 1 on success, 0 if it was rejected (message sent to the player)
     */
    public int createAdminShop(ServerPlayer admin, String itemSpec, int count,
                               double buy, double sell) {
        if (!ModConfigs.SHOP_STATUS.get()) {
            admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin, "shop.disabled")));
            return 0;
        }
        if (buy == -1 && sell == -1) {
            admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin, "shop.invalid_price")));
            return 0;
        }
        if (buy != -1 && sell != -1 && sell > buy && !ModConfigs.SHOP_ALLOW_SELL_ABOVE_BUY.get()) {
            admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin, "shop.price_order")));
            return 0;
        }
        Item item = ItemLookup.resolve(itemSpec);
        if (item == null) {
            admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin, "shop.unknown_item", itemSpec)));
            return 0;
        }

        ServerLevel level = admin.level() instanceof ServerLevel s ? s : null;
        BlockPos pos = Signs.signInSight(admin);
        SignBlockEntity sign = level != null && pos != null ? Signs.signAt(level, pos) : null;
        if (sign == null) {
            admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin, "shop.admin.no_sign")));
            return 0;
        }

        String posKey = Signs.key(level, pos);
        // Any pending player edit on this sign is dropped, so it cannot overwrite the admin shop
        // later.
        pending.remove(pendingAt(level, pos));

        // Admin shops have no real owner and always trade with a fixed item.
        ShopEntry shop = new ShopEntry(ShopEntry.NOBODY, ItemLookup.idOf(item), count, buy, sell, true);
        store(posKey, shop);
        render(sign, shop, item, null);
        sign.setWaxed(true);

        admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin, "shop.admin.created",
                displayName(item), Numbers.format(admin, count))));
        if (shop.sells()) {
            admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin, "shop.created.buy",
                    Numbers.format(admin, shop.buyPrice()), BalanceManager.CURRENCY)));
        }
        if (shop.buys()) {
            admin.sendSystemMessage(Component.literal(Localization.getForPlayer(admin, "shop.created.sell",
                    Numbers.format(admin, shop.sellPrice()), BalanceManager.CURRENCY)));
        }
        return 1;
    }

    // ---- interaction ------------------------------------------------------

    /**
     * Handles a right-click on a shop sign or on a container that may carry shop signs.
     *
     * @param trade {@code true} if the click should trade or edit, {@code false} to only claim it
     * @return {@code true} if the click is handled by the shop
     */
    public boolean handleUse(ServerPlayer player, ServerLevel level, BlockPos pos, boolean trade) {
        ShopEntry shop = shops.get(Signs.key(level, pos));
        // A click on a block that is not a shop sign may still be a protected container.
        if (shop == null) return handleContainerUse(player, level, pos);
        // The click is only claimed, so nothing else handles it.
        if (!trade) return true;

        // A sign locked for editing by its owner cannot be traded with by others.
        PendingEdit held = pendingAt(level, pos);
        if (held != null && held.locked() && !held.editor().equals(player.getUUID())) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player,
                    "shop.editing", ownerName(shop))));
            return true;
        }

        if (!ModConfigs.SHOP_STATUS.get()) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "shop.disabled")));
            return true;
        }

        Container container = shop.admin() ? null : Signs.containerFor(level, pos);
        if (container == null && !shop.admin()) {
            // The container is gone, so the shop is dropped.
            forget(Signs.key(level, pos));
            return false;
        }

        Item item = itemOf(shop, container);
        // A fixed shop whose item id no longer resolves cannot trade.
        if (item == null && !shop.dynamic()) return false;

        boolean owned = !shop.admin() && player.getUUID().equals(shop.owner());
        // Shift-right-click from the owner edits the shop instead of selling to it. Admin shops
        // are never owned.
        if (owned && player.isShiftKeyDown()) {
            beginEdit(player, level, pos, shop, item);
            return true;
        }
        if (item == null) {
            // A dynamic shop with an empty container. There is nothing to trade.
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "shop.out_of_stock")));
            refresh(level, pos, shop, null, container);
            return true;
        }

        // The owner never trades with their own shop and only gets a stock summary.
        if (owned) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "shop.owner.info",
                    displayName(item),
                    Numbers.format(player, shop.count()),
                    Numbers.format(player, Signs.countIn(container, item)))));
            refresh(level, pos, shop, item, container);
            return true;
        }
        if (player.isShiftKeyDown()) sell(player, level, pos, shop, item, container);
        else buy(player, level, pos, shop, item, container);
        return true;
    }

    /** The player buys {@code shop.count()} items from the shop. */
    private void buy(ServerPlayer player, ServerLevel level, BlockPos pos,
                     ShopEntry shop, Item item, Container container) {
        if (!shop.sells()) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "shop.buy.disabled")));
            return;
        }
        // Admin shops have unlimited stock, so only a container's stock is checked.
        if (container != null && Signs.countIn(container, item) < shop.count()) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "shop.out_of_stock")));
            refresh(level, pos, shop, item, container);
            return;
        }
        // The buyer is charged before the items are taken. If the balance check fails, nothing is
        // moved.
        if (!balanceManager.subtractBalance(player.getUUID(), shop.buyPrice())) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "shop.insufficient")));
            return;
        }
        List<ItemStack> payload = container == null
                ? ItemLookup.stacks(item, shop.count())
                : Signs.take(container, item, shop.count());
        // Payment goes to the owner only for player shops. For admin shops the money simply leaves
        // the economy.
        if (container != null) balanceManager.addBalance(shop.owner(), shop.buyPrice());

        // A true result means some items did not fit in the inventory and were dropped.
        boolean dropped = Signs.give(player, payload);
        confirm(player, "shop.buy.success", displayName(item), Numbers.format(player, shop.count()),
                Numbers.format(player, shop.buyPrice()), BalanceManager.CURRENCY);
        if (dropped) player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "shop.dropped")));
        refresh(level, pos, shop, item, container);
    }

    /** The player sells {@code shop.count()} items to the shop. */
    private void sell(ServerPlayer player, ServerLevel level, BlockPos pos,
                      ShopEntry shop, Item item, Container container) {
        if (!shop.buys()) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "shop.sell.disabled")));
            return;
        }
        Inventory inventory = player.getInventory();
        int held = Signs.countIn(inventory, item);
        if (held < shop.count()) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player,
                    "shop.missing_items", Numbers.format(player, held),
                    displayName(item), Numbers.format(player, shop.count()))));
            return;
        }
        // The container must hold the whole batch before anything changes hands.
        if (container != null && Signs.roomFor(container, item, shop.count()) < shop.count()) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "shop.full")));
            refresh(level, pos, shop, item, container);
            return;
        }
        // The owner pays for player shops. Admin shops pay out without a source.
        if (container != null
                && !balanceManager.subtractBalance(shop.owner(), shop.sellPrice())) {
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, "shop.owner.insufficient")));
            return;
        }

        // Items leave the seller before the money arrives, and the amount was checked above.
        List<ItemStack> payload = Signs.take(inventory, item, shop.count());
        balanceManager.addBalance(player.getUUID(), shop.sellPrice());
        for (ItemStack stack : payload) {
            // Admin shops simply consume the items.
            if (container == null) continue;
            ItemStack leftover = Signs.insert(container, stack);
            // What does not fit goes back to the player, or is dropped.
            if (!leftover.isEmpty() && !inventory.add(leftover)) ShopCompat.drop(player, leftover);
        }
        confirm(player, "shop.sell.success", displayName(item), Numbers.format(player, shop.count()),
                Numbers.format(player, shop.sellPrice()), BalanceManager.CURRENCY);
        refresh(level, pos, shop, item, container);
    }

    /** Sends back the result of a completed transaction, if config allows it. */
    private static void confirm(ServerPlayer player, String key, Object... args) {
        if (!ModConfigs.SHOP_TRADE_FEEDBACK.get()) return;
        // Shown on the action bar.
        player.sendSystemMessage(Component.literal(Localization.getForPlayer(player, key, args)), true);
    }

    /**
     * Opens the owner's sign for editing, with its text replaced by the editable form
     * of the current values.
     */
    private void beginEdit(ServerPlayer owner, ServerLevel level, BlockPos pos,
                           ShopEntry shop, Item item) {
        SignBlockEntity sign = Signs.signAt(level, pos);
        if (sign == null) return;
        SignCompat.edit(sign)
                .set(0, Component.literal(shop.dynamic() ? KEYWORD_LABEL
                        : KEYWORD_LABEL + " " + ItemLookup.displayName(item)))
                .set(1, Component.literal(Integer.toString(shop.count())))
                .set(2, Component.literal(price(shop.buyPrice()) + " " + price(shop.sellPrice())))
                // The stock line is left empty while editing.
                .set(3, Component.empty())
                .commit();
        sign.setWaxed(false);

        // Watch the edit locked to this owner, then let only them edit the sign.
        watch(owner, level, pos, true);
        // Restricting the editor to the owner is what locks the sign. Clearing it marks the edit
        // as finished.
        sign.setAllowedPlayerEditor(owner.getUUID());
        SignCompat.openFrontEditor(owner, sign);
        owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, "shop.edit")));
    }

    private boolean notifyOwner(ShopEntry shop, String key, Object... args) {
        ServerPlayer owner = server.getPlayerList().getPlayer(shop.owner());
        // Returns false for offline owners, so the warning is retried on a later refresh.
        if (owner == null) return false;
        owner.sendSystemMessage(Component.literal(Localization.getForPlayer(owner, key, args)));
        return true;
    }

    // ---- protecting the containers ----------------------------------------

    /**
     * Prevents opening containers that player shops are mounted on by anyone who may not
     * administer the shop.
     *
     * @return {@code true} if the opening is prevented
     */
    private boolean handleContainerUse(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!ModConfigs.SHOP_PROTECT_CONTAINER.get()) return false;
        for (BlockPos signPos : shopSignsOn(level, pos)) {
            ShopEntry shop = shops.get(Signs.key(level, signPos));
            // Admin shops never protect their block, since they do not use its contents.
            if (shop == null || shop.admin() || mayAdminister(player, shop)) continue;
            player.sendSystemMessage(Component.literal(Localization.getForPlayer(player,
                    "shop.container.forbidden", ownerName(shop))));
            return true;
        }
        return false;
    }

    // ---- ownership --------------------------------------------------------

    /**
     * Handles a block being broken. Breaking a shop sign, or the container it is mounted
     * on, removes the shop if the player may administer it.
     *
     * @return {@code true} if the breaking is prevented
     */
    public boolean handleBreak(Player player, ServerLevel level, BlockPos pos) {
        ShopEntry sign = shops.get(Signs.key(level, pos));
        if (sign != null) {
            if (mayAdminister(player, sign)) {
                forget(Signs.key(level, pos));
                player.sendSystemMessage(Component.literal(
                        Localization.getForPlayer(asServerPlayer(player), "shop.removed")));
                return false;
            }
            deny(player, sign);
            return true;
        }

        // Every attached shop is checked first, so a single forbidden shop blocks the break before
        // any shop is removed.
        List<BlockPos> attached = shopSignsOn(level, pos);
        for (BlockPos signPos : attached) {
            ShopEntry shop = shops.get(Signs.key(level, signPos));
            if (shop != null && !mayAdminister(player, shop)) {
                deny(player, shop);
                return true;
            }
        }
        for (BlockPos signPos : attached) {
            if (shops.containsKey(Signs.key(level, signPos))) forget(Signs.key(level, signPos));
        }
        return false;
    }

    /** Tells the player why they cannot do anything with a given shop. */
    private void deny(Player player, ShopEntry shop) {
        ServerPlayer target = asServerPlayer(player);
        player.sendSystemMessage(Component.literal(shop.admin()
                ? Localization.getForPlayer(target, "shop.forbidden.admin")
                : Localization.getForPlayer(target, "shop.forbidden", ownerName(shop))));
    }

    private boolean mayAdminister(Player player, ShopEntry shop) {
        if (shop.admin()) return ShopCompat.isAdmin(player);
        return player.getUUID().equals(shop.owner()) || ShopCompat.isAdmin(player);
    }

    private String ownerName(ShopEntry shop) {
        ServerPlayer online = server.getPlayerList().getPlayer(shop.owner());
        if (online != null) return online.getName().getString();
        String known = playerDirectory.nameOf(shop.owner());
        // If the name is unknown, the raw UUID is shown instead.
        return known != null ? known : shop.owner().toString();
    }

    private static ServerPlayer asServerPlayer(Player player) {
        return player instanceof ServerPlayer sp ? sp : null;
    }

    // ---- ticking ----------------------------------------------------------

    /** Checks pending edits once per second and keeps the shop signs refreshed. */
    public void tickThrottled() {
        long now = System.currentTimeMillis();
        // This throttles the work to at most once per CHECK_INTERVAL_MS, no matter how often it is
        // ticked.
        if (now - lastCheck < CHECK_INTERVAL_MS) return;
        lastCheck = now;
        collectEdits(now);
        refreshSlice();
    }

    /**
     * Applies edits whose text changed or whose locked editor has closed the sign, and
     * drops edits that expired or whose sign is gone.
     */
    private void collectEdits(long now) {
        for (int i = 0; i < pending.size(); i++) {
            PendingEdit edit = pending.get(i);
            SignBlockEntity sign = Signs.signAt(edit.level(), edit.pos());
            if (sign == null || now > edit.deadline()) {
                // Sign gone or edit expired.
                pending.remove(i--);
                if (sign != null) restore(edit.level(), edit.pos(), sign);
                continue;
            }
            List<String> lines = Signs.readLines(sign);
            boolean changed = !lines.equals(edit.before());
            // A locked edit is finished once the sign no longer names an editor, which is how
            // closing the editor without changing text is detected.
            boolean finished = edit.locked() && sign.getPlayerWhoMayEdit() == null;
            if (changed || finished) {
                pending.remove(i--);
                // Unchanged text only needs the sign put back into its shop form, because the edit
                // form blanked the stock line.
                if (changed) tryCreate(edit, sign, lines);
                else restore(edit.level(), edit.pos(), sign);
            }
        }
    }

    /** Refreshes the next batch of shops whose chunk is loaded. */
    private void refreshSlice() {
        if (shops.isEmpty()) return;
        // A snapshot is taken because forget inside the loop changes the map. The cursor walks
        // HashMap order, which can shift between calls.
        List<Map.Entry<String, ShopEntry>> entries = new ArrayList<>(shops.entrySet());
        // The cursor wraps back to the start once the end is reached or the map shrinks.
        if (refreshCursor >= entries.size()) refreshCursor = 0;
        // At most REFRESH_BATCH shops are done per call. For example, 45 shops take three calls:
        // 20, 20, then 5.
        int end = Math.min(refreshCursor + REFRESH_BATCH, entries.size());
        for (int i = refreshCursor; i < end; i++) {
            Map.Entry<String, ShopEntry> entry = entries.get(i);
            ServerLevel level = Signs.levelOf(server, entry.getKey());
            BlockPos pos = Signs.posOf(entry.getKey());
            // Shops in unloaded chunks are skipped and never dropped.
            if (level == null || pos == null || !level.isLoaded(pos)) continue;

            // The sign is gone; drop the shop.
            if (Signs.signAt(level, pos) == null) {
                forget(entry.getKey());
                continue;
            }
            ShopEntry shop = entry.getValue();
            Container container = shop.admin() ? null : Signs.containerFor(level, pos);
            // A missing container is left for handleUse to deal with rather than dropping the shop
            // here.
            if (container == null && !shop.admin()) continue;
            refresh(level, pos, shop, itemOf(shop, container), container);
        }
        refreshCursor = end;
    }

    // ---- sign text --------------------------------------------------------

    /** Writes all four lines of a sign. */
    private static void render(SignBlockEntity sign, ShopEntry shop, Item item, Container container) {
        SignCompat.edit(sign)
                .set(0, itemLine(item))
                .set(1, Component.literal(Localization.get("shop.sign.amount", Numbers.format(shop.count()))))
                .set(2, Component.literal(Localization.get("shop.sign.price",
                        signPrice(shop.buyPrice()), signPrice(shop.sellPrice()))))
                .set(3, stockLine(shop, item, container))
                .commit();
    }

    /**
     * Updates the item and stock lines of a shop sign and warns its owner about the shop
     * being empty or full. Signs with a pending edit are left alone.
     */
    private void refresh(ServerLevel level, BlockPos pos, ShopEntry shop,
                         Item item, Container container) {
        SignBlockEntity sign = Signs.signAt(level, pos);
        if (sign == null) return;

        // Rewriting a sign under edit would change its text and would count as an edit.
        if (pendingAt(level, pos) != null) return;

        SignCompat.Edit edit = SignCompat.edit(sign);
        if (shop.dynamic()) edit.set(0, itemLine(item));
        edit.set(3, stockLine(shop, item, container));
        // The commit only happens when the text actually changed.
        if (edit.changed()) edit.commit();

        if (container != null && item != null) warnOwner(level, pos, shop, item, container);
    }

    /** Messages the owner once when the shop runs empty or full. */
    private void warnOwner(ServerLevel level, BlockPos pos, ShopEntry shop,
                           Item item, Container container) {
        String posKey = Signs.key(level, pos);
        String coordinates = pos.getX() + " " + pos.getY() + " " + pos.getZ();

        boolean empty = shop.sells() && Signs.countIn(container, item) < shop.count();
        // The flag clears once stock recovers, so the next shortage warns again. It is only set
        // after the owner was actually told.
        if (!empty) depleted.remove(posKey);
        else if (!depleted.contains(posKey)
                && notifyOwner(shop, "shop.owner.empty", displayName(item), coordinates)) {
            depleted.add(posKey);
        }

        // The full warning fires when a whole batch no longer fits, and only if the shop buys.
        boolean full = shop.buys() && Signs.roomFor(container, item, shop.count()) < shop.count();
        if (!full) stuffed.remove(posKey);
        else if (!stuffed.contains(posKey)
                && notifyOwner(shop, "shop.owner.full", displayName(item), coordinates)) {
            stuffed.add(posKey);
        }
    }

    private static Component itemLine(Item item) {
        return Component.literal(item == null
                ? Localization.get("shop.sign.item.any")
                : Localization.get("shop.sign.item", ItemLookup.displayName(item)));
    }

    private static Component stockLine(ShopEntry shop, Item item, Container container) {
        if (shop.admin()) return Component.literal(Localization.get("shop.sign.stock.admin"));
        // A dynamic shop with an empty container reads as out of stock.
        int stock = item == null ? 0 : Signs.countIn(container, item);
        return Component.literal(stock <= 0
                ? Localization.get("shop.sign.stock.empty")
                : Localization.get("shop.sign.stock", Numbers.format(stock)));
    }

    private static String signPrice(double value) {
        return value == -1
                ? Localization.get("shop.sign.price.none")
                : Numbers.format(value);
    }

    private static String price(double value) {
        return value == -1
                ? Localization.get("shop.sign.price.none")
                : Numbers.exact(value);
    }

    /**
     * The item a shop trades in. A fixed shop resolves it from the item id, while a
     * dynamic shop takes the first item its container holds. {@code null} means there
     * is nothing to trade in.
     */
    private static Item itemOf(ShopEntry shop, Container container) {
        if (!shop.dynamic()) return ItemLookup.resolve(shop.itemId());
        return container == null ? null : Signs.firstItemIn(container);
    }

    /** Lists the positions of shop signs mounted on a given container block. */
    private List<BlockPos> shopSignsOn(ServerLevel level, BlockPos containerPos) {
        List<BlockPos> found = new ArrayList<>();
        // A double container is checked on both halves.
        for (BlockPos half : Signs.containerHalves(level, containerPos)) {
            List<BlockPos> candidates = new ArrayList<>(5);
            candidates.add(half.above());
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                candidates.add(half.relative(direction));
            }
            for (BlockPos candidate : candidates) {
                // Only positions holding a shop are checked further.
                if (!shops.containsKey(Signs.key(level, candidate))) continue;
                // Only signs actually mounted on this half count.
                BlockPos mountedOn = Signs.containerPosFor(level, candidate);
                // A sign next to this half but mounted on another block does not count.
                if (half.equals(mountedOn)) found.add(candidate);
            }
        }
        return found;
    }

    private int countOwnedBy(UUID owner) {
        return (int) shops.values().stream().filter(shop -> shop.owner().equals(owner)).count();
    }
}
