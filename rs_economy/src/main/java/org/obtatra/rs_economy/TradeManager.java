package org.obtatra.rs_economy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * In-memory direct player-to-player sales.
 *
 * A seller names a target player and a price for the stack in their main hand. The target
 * gets a private offer and can accept or deny; the item moves only once the buyer has paid.
 * Offers are not persisted, and each player can have at most one outgoing and one incoming
 * offer at a time.
 */
public class TradeManager {

    /**
     * Expiry and vanished-item checks run at most once per this many milliseconds, however often
     * tickThrottled is called.
     */
    private static final long CHECK_INTERVAL_MS = 500L;

    /** Keeps a reference to the held stack itself, so the offer follows that exact stack. */
    private static final class Trade {
        final UUID seller;
        final UUID buyer;
        final String sellerName;
        final String buyerName;
        final ItemStack stack;
        final String itemName;
        final int count;
        final double price;
        final long expiresAt;

        Trade(ServerPlayer seller, ServerPlayer buyer, ItemStack stack, int count, double price, long expiresAt) {
            this.seller = seller.getUUID();
            this.buyer = buyer.getUUID();
            this.sellerName = seller.getName().getString();
            this.buyerName = buyer.getName().getString();
            this.stack = stack;
            this.itemName = stack.getHoverName().getString();
            this.count = count;
            this.price = price;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * Both maps always hold the same Trade objects; every removal goes through forget so neither
     * map keeps an entry the other lost.
     */
    private final Map<UUID, Trade> bySeller = new HashMap<>();
    private final Map<UUID, Trade> byBuyer = new HashMap<>();

    private final BalanceManager balanceManager;
    private final MinecraftServer server;
    private long lastCheck = 0L;

    public TradeManager(BalanceManager balanceManager, MinecraftServer server) {
        this.balanceManager = balanceManager;
        this.server = server;
    }

    /**
     * Offers the stack in the seller's hand to the target at a price. A count of zero or less
     * means the whole stack. Returns the number of offers made.
     */
    public int offer(ServerPlayer seller, ServerPlayer buyer, double price, int count) {
        if (!ModConfigs.TRADE_STATUS.get()) {
            seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, "trade.disabled")));
            return 0;
        }

        if (buyer.getUUID().equals(seller.getUUID())) {
            seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, "trade.self")));
            return 0;
        }

        if (price <= 0) {
            seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, "trade.invalid")));
            return 0;
        }

        ItemStack held = seller.getMainHandItem();
        if (held.isEmpty()) {
            seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, "trade.empty")));
            return 0;
        }

        // Example: holding 64 with count 0 offers all 64; count 10 offers 10 and leaves the rest
        // in the stack.
        int offered = count <= 0 ? held.getCount() : count;
        if (offered > held.getCount()) {
            seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, "trade.count",
                    Numbers.format(seller, held.getCount()))));
            return 0;
        }

        // One outgoing offer per seller and one incoming per buyer, so accept and deny need no
        // offer id.
        if (bySeller.containsKey(seller.getUUID())) {
            seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, "trade.pending.self")));
            return 0;
        }

        if (byBuyer.containsKey(buyer.getUUID())) {
            seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, "trade.pending.target", buyer.getName().getString())));
            return 0;
        }

        int seconds = ModConfigs.TRADE_EXPIRY_SECONDS.get();
        // Zero marks an offer that never times out; e.g. 30 seconds gives now + 30000 ms.
        long expiresAt = seconds <= 0 ? 0L : System.currentTimeMillis() + seconds * 1000L;

        // The held stack is stored by reference, not copied, so later changes to it are seen by
        // findSlot and the count check.
        Trade trade = new Trade(seller, buyer, held, offered, price, expiresAt);
        bySeller.put(trade.seller, trade);
        byBuyer.put(trade.buyer, trade);

        seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, "trade.offer.sent",
                trade.itemName, Numbers.format(seller, offered), trade.buyerName,
                Numbers.format(seller, price), BalanceManager.CURRENCY)));
        buyer.sendSystemMessage(Component.literal(Localization.getForPlayer(buyer, "trade.offer.received",
                trade.sellerName, trade.itemName, Numbers.format(buyer, offered),
                Numbers.format(buyer, price), BalanceManager.CURRENCY)));
        if (seconds > 0) {
            buyer.sendSystemMessage(Component.literal(Localization.getForPlayer(buyer, "trade.offer.expires", seconds)));
        }
        return 1;
    }

    /** Completes the single offer waiting on this player. Returns 1 if it went through. */
    public int accept(ServerPlayer buyer) {
        Trade trade = byBuyer.get(buyer.getUUID());
        if (trade == null) {
            buyer.sendSystemMessage(Component.literal(Localization.getForPlayer(buyer, "trade.none.incoming")));
            return 0;
        }

        // A seller who logged out without onPlayerLoggedOut clearing the offer lands here; the
        // stale offer is dropped.
        ServerPlayer seller = server.getPlayerList().getPlayer(trade.seller);
        if (seller == null) {
            forget(trade);
            buyer.sendSystemMessage(Component.literal(Localization.getForPlayer(buyer, "trade.gone.buyer", trade.sellerName)));
            return 0;
        }

        // The offer is only safe to pay for if the seller still holds the same stack it was made
        // for, with enough items left in it.
        int slot = findSlot(seller, trade.stack);
        // The stack may have shrunk since the offer was made, e.g. from 64 to 5 with 10 offered,
        // which voids the offer.
        if (slot < 0 || trade.stack.getCount() < trade.count) {
            expire(trade, "trade.gone.seller", "trade.gone.buyer");
            return 0;
        }

        // A failed subtract must not touch a single item.
        if (!balanceManager.subtractBalance(buyer.getUUID(), trade.price)) {
            buyer.sendSystemMessage(Component.literal(Localization.getForPlayer(buyer, "trade.insufficient")));
            seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, "trade.insufficient.seller", trade.buyerName)));
            return 0;
        }

        // Items come out only after the buyer has been charged, so a removal never happens without
        // payment.
        ItemStack payload = seller.getInventory().removeItem(slot, trade.count);
        balanceManager.addBalance(trade.seller, trade.price);
        // The offer is cleared before delivery, so a second accept cannot pay twice for the same
        // items.
        forget(trade);

        Inventory buyerInventory = buyer.getInventory();
        // Whatever add leaves in the stack is dropped at the buyer instead of being lost.
        if (!buyerInventory.add(payload) && !payload.isEmpty()) {
            ShopCompat.drop(buyer, payload);
            buyer.sendSystemMessage(Component.literal(Localization.getForPlayer(buyer, "trade.dropped")));
        }

        buyer.sendSystemMessage(Component.literal(Localization.getForPlayer(buyer, "trade.accept.buyer",
                trade.itemName, Numbers.format(buyer, trade.count), trade.sellerName,
                Numbers.format(buyer, trade.price), BalanceManager.CURRENCY)));
        seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, "trade.accept.seller",
                trade.buyerName, trade.itemName, Numbers.format(seller, trade.count),
                Numbers.format(seller, trade.price), BalanceManager.CURRENCY)));
        return 1;
    }

    /** Declines the single offer waiting on this player. */
    public int deny(ServerPlayer buyer) {
        Trade trade = byBuyer.get(buyer.getUUID());
        if (trade == null) {
            buyer.sendSystemMessage(Component.literal(Localization.getForPlayer(buyer, "trade.none.incoming")));
            return 0;
        }

        forget(trade);
        buyer.sendSystemMessage(Component.literal(Localization.getForPlayer(buyer, "trade.deny.buyer", trade.sellerName)));
        notifySeller(trade, "trade.deny.seller", trade.buyerName);
        return 1;
    }

    /** Withdraws this player's own outstanding offer. */
    public int cancel(ServerPlayer seller) {
        Trade trade = bySeller.get(seller.getUUID());
        if (trade == null) {
            seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, "trade.none")));
            return 0;
        }

        forget(trade);
        seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, "trade.cancel.seller", trade.buyerName)));
        notifyBuyer(trade, "trade.cancel.buyer", trade.sellerName);
        return 1;
    }

    /** Drops any trade the leaving player was part of and tells the other side. */
    public void onPlayerLoggedOut(UUID playerId) {
        Trade outgoing = bySeller.get(playerId);
        if (outgoing != null) {
            forget(outgoing);
            notifyBuyer(outgoing, "trade.cancel.buyer", outgoing.sellerName);
        }

        Trade incoming = byBuyer.get(playerId);
        if (incoming != null) {
            forget(incoming);
            notifySeller(incoming, "trade.deny.seller", incoming.buyerName);
        }
    }

    /**
     * Removals are collected first and applied after the loop, because forget changes bySeller
     * while it is being iterated.
     */
    public void tickThrottled() {
        long now = System.currentTimeMillis();
        if (now - lastCheck < CHECK_INTERVAL_MS) return;
        lastCheck = now;

        if (bySeller.isEmpty()) return;

        List<Trade> timedOut = new ArrayList<>();
        List<Trade> itemsGone = new ArrayList<>();

        for (Trade trade : bySeller.values()) {
            // A timed-out offer is reported as expired even if its item is also gone, since
            // continue skips the item check.
            if (trade.expiresAt > 0 && now >= trade.expiresAt) {
                timedOut.add(trade);
                continue;
            }

            ServerPlayer seller = server.getPlayerList().getPlayer(trade.seller);
            // Offline sellers are skipped here; their offer stays until it times out, is accepted
            // or the logout handler clears it.
            if (seller == null) continue;

            int slot = findSlot(seller, trade.stack);
            if (slot < 0 || trade.stack.getCount() < trade.count) {
                itemsGone.add(trade);
            }
        }

        for (Trade trade : timedOut) {
            expire(trade, "trade.expired.seller", "trade.expired.buyer");
        }
        for (Trade trade : itemsGone) {
            expire(trade, "trade.gone.seller", "trade.gone.buyer");
        }
    }

    /**
     * Removes first, then tells both sides; a side that is offline gets no message.
     */
    private void expire(Trade trade, String sellerKey, String buyerKey) {
        forget(trade);
        notifySeller(trade, sellerKey, trade.buyerName);
        notifyBuyer(trade, buyerKey, trade.sellerName);
    }

    private void forget(Trade trade) {
        bySeller.remove(trade.seller);
        byBuyer.remove(trade.buyer);
    }

    private void notifySeller(Trade trade, String key, Object... args) {
        ServerPlayer seller = server.getPlayerList().getPlayer(trade.seller);
        if (seller != null) seller.sendSystemMessage(Component.literal(Localization.getForPlayer(seller, key, args)));
    }

    private void notifyBuyer(Trade trade, String key, Object... args) {
        ServerPlayer buyer = server.getPlayerList().getPlayer(trade.buyer);
        if (buyer != null) buyer.sendSystemMessage(Component.literal(Localization.getForPlayer(buyer, key, args)));
    }

    /**
     * Finds the slot holding the offered stack, by reference, so two identical items can never
     * be confused for one another. Returns -1 if the stack is no longer in the inventory.
     */
    private static int findSlot(ServerPlayer seller, ItemStack stack) {
        Inventory inventory = seller.getInventory();
        // Compares with ==, so only the very stack object counts; an equal but separate stack
        // returns -1.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot) == stack) return slot;
        }
        return -1;
    }
}
