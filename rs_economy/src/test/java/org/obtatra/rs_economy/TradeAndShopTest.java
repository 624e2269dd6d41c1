/*
 * Tests /trade offers between players and sign shops on chests on a booted server. Players type
 * commands, place and write oak wall signs, and click and break blocks. The server runs in real
 * time so that timed checks and offer expiry can fire. Helpers build chests at fixed positions,
 * put stacks in the selected hotbar slot, count inventory items, and read sign lines back through
 * Signs. Expected sign text and chat are rebuilt with msg. Assertions about a sign turning into a
 * shop follow a call to settle, which runs the server long enough for the shop manager's check.
 */
package org.obtatra.rs_economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.junit.jupiter.api.Test;

/**
 * /trade and sign shops, driven the way players do it: typed commands, placing and
 * writing signs, clicking and breaking blocks, with the server ticking in real time.
 */
class TradeAndShopTest extends ServerTestBase {

    /**
     * sign places its sign on the north face, so a shop on this chest has its sign at 2 64 1. That
     * is the position quoted in owner warnings.
     */
    private static final BlockPos CHEST = new BlockPos(2, 64, 2);
    private static final String CUR = "Coins";

    // ---- trades -------------------------------------------------------------

    @Test
    void tradeOfferAndAcceptMoveItemsAndMoney() {
        // Alice starts at 0, so her balance after the trade is exactly the price she was paid.
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        give(alice, 0);
        give(bob, 500);
        hold(alice, Items.DIAMOND, 10);

        // Alice offers 4 of her 10 held diamonds to Bob for 100.
        assertEquals(1, run(alice, "/trade Bob 100 4"));
        assertEquals(msg("trade.offer.sent", "Diamond", "4", "Bob", "100", CUR), last(alice));
        assertTrue(bob.chat.contains(msg("trade.offer.received", "Alice", "Diamond", "4", "100", CUR)));
        // The last line Bob receives is the expiry notice, 60 seconds by default.
        assertEquals(msg("trade.offer.expires", 60), last(bob));

        // Accepting moves 4 diamonds and 100 coins: Bob goes 500 to 400, Alice 0 to 100, and her
        // held stack 10 to 6.
        assertEquals(1, run(bob, "/trade accept"));
        assertEquals(4, count(bob, Items.DIAMOND));
        assertEquals(6, alice.getMainHandItem().getCount());
        assertEquals(400, balance(bob));
        assertEquals(100, balance(alice));

        // The offer is gone once paid, so a second accept cannot pay twice.
        assertEquals(0, run(bob, "/trade accept"));
        assertEquals(msg("trade.none.incoming"), last(bob));
        assertEquals(400, balance(bob));

        // A full inventory drops the bought items instead of losing them after payment.
        for (int slot = 0; slot < 36; slot++) bob.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
        run(alice, "/trade Bob 10 2");
        run(bob, "/trade accept");
        // trade.dropped is the second-to-last line, because another line follows it.
        assertEquals(msg("trade.dropped"), bob.chat.get(bob.chat.size() - 2));
        // Payment still happens (400 - 10 = 390), and Alice's stack goes from 6 to 4.
        assertEquals(390, balance(bob));
        assertEquals(4, alice.getMainHandItem().getCount());
    }

    @Test
    void tradeRefusalsDenyAndCancel() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        ServerPlayer carol = join("Carol");
        // Bob has 0, so his later accept must fail for lack of funds.
        give(bob, 0);

        // An empty hand is refused before anything else is checked.
        run(alice, "/trade Bob 50");
        assertEquals(msg("trade.empty"), last(alice));
        hold(alice, Items.DIAMOND, 10);
        hold(carol, Items.EMERALD, 3);
        run(alice, "/trade Alice 50");
        assertEquals(msg("trade.self"), last(alice));
        run(alice, "/trade Bob 0");
        assertEquals(msg("trade.invalid"), last(alice));
        // Asking for 11 when 10 are held is refused, and the reply quotes the 10 available.
        run(alice, "/trade Bob 50 11");
        assertEquals(msg("trade.count", "10"), last(alice));

        // Without a count the whole held stack is offered.
        assertEquals(1, run(alice, "/trade Bob 50"));
        assertEquals(msg("trade.offer.sent", "Diamond", "10", "Bob", "50", CUR), last(alice));
        // A seller with an open offer cannot send another.
        run(alice, "/trade Carol 5");
        assertEquals(msg("trade.pending.self"), last(alice));
        // Carol cannot offer to Bob while he already has an incoming offer.
        run(carol, "/trade Bob 5");
        assertEquals(msg("trade.pending.target", "Bob"), last(carol));

        // A buyer who cannot pay gets nothing and the offer stays open.
        assertEquals(0, run(bob, "/trade accept"));
        assertEquals(msg("trade.insufficient"), last(bob));
        // The seller is told as well that the buyer could not pay.
        assertEquals(msg("trade.insufficient.seller", "Bob"), last(alice));
        assertEquals(10, alice.getMainHandItem().getCount());

        // Denying notifies both sides and closes the offer, so the cancel that follows finds
        // nothing.
        assertEquals(1, run(bob, "/trade deny"));
        assertEquals(msg("trade.deny.buyer", "Alice"), last(bob));
        assertEquals(msg("trade.deny.seller", "Bob"), last(alice));
        run(alice, "/trade cancel");
        assertEquals(msg("trade.none"), last(alice));

        run(alice, "/trade Bob 50");
        // The seller's cancel tells both sides, and Bob's later accept finds no offer.
        assertEquals(1, run(alice, "/trade cancel"));
        assertEquals(msg("trade.cancel.seller", "Bob"), last(alice));
        assertEquals(msg("trade.cancel.buyer", "Alice"), last(bob));
        run(bob, "/trade accept");
        assertEquals(msg("trade.none.incoming"), last(bob));

        // A null player runs the command as the console, which switches trading off.
        run(null, "/rs:economy trade disable");
        assertEquals(0, run(alice, "/trade Bob 50"));
        assertEquals(msg("trade.disabled"), last(alice));
    }

    @Test
    void tradeOffersLapseOnLostItemsLogoutAndTimeout() throws InterruptedException {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        give(bob, 1000);
        give(alice, 0);

        // The stack leaves the seller's inventory: the next check voids the offer.
        hold(alice, Items.DIAMOND, 10);
        run(alice, "/trade Bob 100 4");
        // The diamonds leave Alice's inventory while the offer is open.
        alice.getInventory().removeItem(0, 10);
        // 600 ms is enough for the check that voids offers whose items are gone.
        server.runFor(600);
        assertEquals(msg("trade.gone.seller", "Bob"), last(alice));
        assertEquals(msg("trade.gone.buyer", "Alice"), last(bob));

        // The stack shrinks below the offer and the buyer accepts before any check: no payment.
        hold(alice, Items.DIAMOND, 10);
        run(alice, "/trade Bob 100 4");
        // 8 of the 10 are removed, leaving 2, fewer than the 4 offered.
        alice.getMainHandItem().shrink(8);
        assertEquals(0, run(bob, "/trade accept"));
        assertEquals(msg("trade.gone.buyer", "Alice"), last(bob));
        // The failed accept charged nothing and took nothing: Bob keeps 1000 and Alice keeps her
        // 2.
        assertEquals(1000, balance(bob));
        assertEquals(2, alice.getMainHandItem().getCount());

        // Logout of either side ends the offer and tells the other.
        ServerPlayer carol = join("Carol");
        hold(carol, Items.EMERALD, 5);
        run(carol, "/trade Bob 10");
        // When the seller leaves, the buyer receives the cancel line.
        server.leave(carol);
        assertEquals(msg("trade.cancel.buyer", "Carol"), last(bob));
        run(bob, "/trade accept");
        assertEquals(msg("trade.none.incoming"), last(bob));
        ServerPlayer dave = join("Dave");
        run(alice, "/trade Dave 10");
        // When the buyer leaves, the seller receives the deny line.
        server.leave(dave);
        assertEquals(msg("trade.deny.seller", "Dave"), last(alice));

        // With a 1-second expiry, 1600 ms covers the expiry and a check after it.
        ModConfigs.TRADE_EXPIRY_SECONDS.set(1);
        run(alice, "/trade Bob 10");
        server.runFor(1600);
        assertEquals(msg("trade.expired.seller", "Bob"), last(alice));
        assertEquals(msg("trade.expired.buyer", "Alice"), last(bob));
    }

    // ---- sign shops -----------------------------------------------------------

    @Test
    void playerShopSellsBuysAndSummarisesForItsOwner() throws InterruptedException {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        give(alice, 0);
        give(bob, 1000);
        ChestBlockEntity chest = chest(CHEST);
        // The third line holds the buy price and then the sell price: 100 to buy 4, 50 to sell 4.
        BlockPos sign = sign(alice, CHEST, "[Shop] diamond", "4", "100 50");
        settle();

        assertTrue(alice.chat.contains(msg("shop.created", "Diamond", "4")));
        // The chest is empty when the shop is made, so the owner is warned and the stock line
        // shows empty.
        assertTrue(alice.chat.contains(msg("shop.owner.empty", "Diamond", "2 64 1")));
        assertEquals(shown("Diamond", "4", "100", "50", msg("shop.sign.stock.empty")), lines(sign));
        // The finished sign is waxed, so it cannot be edited by a plain click.
        assertTrue(signAt(sign).isWaxed());

        chest.setItem(0, new ItemStack(Items.DIAMOND, 10));
        // A plain click buys: Bob pays Alice 100 for 4, and the chest goes from 10 to 6.
        assertEquals(InteractionResult.SUCCESS, server.use(bob, sign, InteractionHand.MAIN_HAND));
        assertEquals(4, count(bob, Items.DIAMOND));
        assertEquals(6, chest.getItem(0).getCount());
        assertEquals(900, balance(bob));
        assertEquals(100, balance(alice));
        assertEquals(msg("shop.buy.success", "Diamond", "4", "100", CUR), bob.actionBar.getLast());
        // The stock line is rewritten at once, without waiting for settle.
        assertEquals(msg("shop.sign.stock", "6"), lines(sign).get(3));

        // The off hand's turn of the same click is claimed but must not trade a second time.
        assertEquals(InteractionResult.SUCCESS, server.use(bob, sign, InteractionHand.OFF_HAND));
        assertEquals(900, balance(bob));

        // A shift-click sells the 4 back for 50: Bob 900 + 50 = 950, Alice 100 - 50 = 50, and the
        // chest is back to 10.
        bob.setShiftKeyDown(true);
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        assertEquals(0, count(bob, Items.DIAMOND));
        assertEquals(10, chest.getItem(0).getCount());
        assertEquals(950, balance(bob));
        assertEquals(50, balance(alice));

        server.use(alice, sign, InteractionHand.MAIN_HAND);
        // The owner's own click does not trade; it reports the item, the amount and a stock of 10.
        assertEquals(msg("shop.owner.info", "Diamond", "4", "10"), last(alice));
    }

    @Test
    void ownerEditIsLockedToThemUpdatesTheShopAndABlankPriceLineRemovesIt() throws InterruptedException {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        give(bob, 1000);
        ChestBlockEntity chest = chest(CHEST);
        chest.setItem(0, new ItemStack(Items.DIAMOND, 10));
        BlockPos sign = sign(alice, CHEST, "[Shop] diamond", "4", "100 50");
        settle();

        // An owner's shift-click opens the shop for editing. The sign is unwaxed and restored to
        // its raw lines, with the item name now capitalised and the stock line blank.
        alice.setShiftKeyDown(true);
        server.use(alice, sign, InteractionHand.MAIN_HAND);
        assertEquals(msg("shop.edit"), last(alice));
        assertFalse(signAt(sign).isWaxed());
        assertEquals(List.of("[Shop] Diamond", "4", "100 50", ""), lines(sign));

        // Nobody else may write or trade while the owner edits.
        assertFalse(server.write(bob, sign, new String[] {"[Shop] dirt", "1", "1", ""}));
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        assertEquals(msg("shop.editing", "Alice"), last(bob));
        assertEquals(1000, balance(bob));

        // Alice writes a new amount of 8 and new prices of 200 and 100. After the check the shop
        // is updated, rewaxed and shows 10 in stock.
        assertTrue(server.write(alice, sign, new String[] {"[Shop] Diamond", "8", "200 100", ""}));
        settle();
        assertTrue(alice.chat.contains(msg("shop.updated", "Diamond", "8")));
        assertEquals(shown("Diamond", "8", "200", "100", msg("shop.sign.stock", "10")), lines(sign));
        assertTrue(signAt(sign).isWaxed());
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        // Bob buys 8 for 200: 1000 to 800.
        assertEquals(8, count(bob, Items.DIAMOND));
        assertEquals(800, balance(bob));

        // Alice's shift key is still down from earlier, so this click reopens the editor.
        server.use(alice, sign, InteractionHand.MAIN_HAND);
        // A blank price line removes the shop on the next check.
        assertTrue(server.write(alice, sign, new String[] {"[Shop] Diamond", "8", "", ""}));
        settle();
        assertEquals(msg("shop.removed"), last(alice));
        int before = bob.chat.size();
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        server.use(bob, CHEST, InteractionHand.MAIN_HAND);
        // After removal, neither the sign nor the chest produces any message for Bob, and his
        // balance and items are unchanged.
        assertEquals(before, bob.chat.size());
        assertEquals(800, balance(bob));
        assertEquals(8, count(bob, Items.DIAMOND));
    }

    @Test
    void strangerCanNeitherOpenNorBreakAShopButItsOwnerCan() throws InterruptedException {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        chest(CHEST);
        BlockPos sign = sign(alice, CHEST, "[Shop] diamond", "1", "10");
        settle();

        // A stranger may neither open the chest nor break the chest or its sign, and both blocks
        // remain.
        server.use(bob, CHEST, InteractionHand.MAIN_HAND);
        assertEquals(msg("shop.container.forbidden", "Alice"), last(bob));
        assertFalse(server.breakBlock(bob, CHEST));
        assertEquals(msg("shop.forbidden", "Alice"), last(bob));
        assertFalse(server.breakBlock(bob, sign));
        assertTrue(server.overworld().getBlockState(CHEST).is(Blocks.CHEST) && signAt(sign) != null);

        int before = alice.chat.size();
        // The owner opens the chest with no message.
        server.use(alice, CHEST, InteractionHand.MAIN_HAND);
        assertEquals(before, alice.chat.size());
        assertTrue(server.breakBlock(alice, sign));
        assertEquals(msg("shop.removed"), last(alice));
        before = bob.chat.size();
        // Once the sign is broken the chest is no longer guarded, so Bob opens it without a
        // message.
        server.use(bob, CHEST, InteractionHand.MAIN_HAND);
        assertEquals(before, bob.chat.size());
    }

    @Test
    void adminShopTradesWithoutAContainer() {
        ServerPlayer carol = op("Carol");
        ServerPlayer bob = join("Bob");
        give(bob, 1000);
        BlockPos sign = new BlockPos(1, 64, 1);
        hold(carol, Items.OAK_SIGN, 1);
        // Carol places a sign with nothing behind it, so the shop made on it has no chest.
        server.place(carol, sign, Direction.UP);

        // shop_create takes the item, the amount, the buy price and the sell price, and needs the
        // sign the operator looks at. Before lookAt, it replies no_sign.
        run(carol, "/rs:economy shop_create diamond 2 30 10");
        assertEquals(msg("shop.admin.no_sign"), last(carol));
        carol.lookAt(sign);
        assertEquals(1, run(carol, "/rs:economy shop_create diamond 2 30 10"));
        assertTrue(carol.chat.contains(msg("shop.admin.created", "Diamond", "2")));
        // The stock line reads admin, since there is no container to count.
        assertEquals(shown("Diamond", "2", "30", "10", msg("shop.sign.stock.admin")), lines(sign));

        // Bob buys 2 for 30 (970) and sells 2 for 10 (980), with no chest involved.
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        assertEquals(2, count(bob, Items.DIAMOND));
        assertEquals(970, balance(bob));
        bob.setShiftKeyDown(true);
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        assertEquals(0, count(bob, Items.DIAMOND));
        assertEquals(980, balance(bob));

        // A non-operator cannot break an admin shop.
        assertFalse(server.breakBlock(bob, sign));
        assertEquals(msg("shop.forbidden.admin"), last(bob));
    }

    @Test
    void doubleChestIsOneStockAndBothHalvesAreGuarded() throws InterruptedException {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        give(bob, 100);
        // The east neighbour joins CHEST into a double chest, so the stock counted is 3 + 5 = 8.
        BlockPos other = CHEST.relative(Direction.EAST);
        chest(CHEST).setItem(0, new ItemStack(Items.DIAMOND, 3));
        chest(other).setItem(0, new ItemStack(Items.DIAMOND, 5));
        BlockPos sign = sign(alice, CHEST, "[Shop] diamond", "6", "10");
        settle();

        assertEquals(msg("shop.sign.stock", "8"), lines(sign).get(3));
        // Buying 6 for 10 leaves 2 in stock and Bob at 90.
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        assertEquals(6, count(bob, Items.DIAMOND));
        assertEquals(90, balance(bob));
        assertEquals(msg("shop.sign.stock", "2"), lines(sign).get(3));

        // The second half is guarded like the first.
        server.use(bob, other, InteractionHand.MAIN_HAND);
        assertEquals(msg("shop.container.forbidden", "Alice"), last(bob));
        assertFalse(server.breakBlock(bob, other));
        assertTrue(server.overworld().getBlockState(other).is(Blocks.CHEST));

        // Nor may he hang a shop of his own on her chest to sell her stock.
        sign(bob, other, "[Shop] diamond", "1", "1");
        settle();
        assertEquals(msg("shop.container.forbidden", "Alice"), last(bob));
    }

    @Test
    void tradesThatCannotBeCoveredMoveNothing() throws InterruptedException {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        give(alice, 0);
        give(bob, 50);
        ChestBlockEntity chest = chest(CHEST);
        // The chest holds 2 diamonds and the shop trades 4, so stock is checked first and fails
        // before money is looked at.
        chest.setItem(0, new ItemStack(Items.DIAMOND, 2));
        BlockPos sign = sign(alice, CHEST, "[Shop] diamond", "4", "100 50");
        settle();

        server.use(bob, sign, InteractionHand.MAIN_HAND);
        assertEquals(msg("shop.out_of_stock"), last(bob));
        // With 10 in stock, Bob's 50 is short of the 100 price.
        chest.setItem(1, new ItemStack(Items.DIAMOND, 8));
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        assertEquals(msg("shop.insufficient"), last(bob));
        assertEquals(50, balance(bob));
        assertEquals(0, count(bob, Items.DIAMOND));

        bob.setShiftKeyDown(true);
        // The sale needs 4 and Bob holds 1, so the reply quotes 1 held of 4.
        hold(bob, Items.DIAMOND, 1);
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        assertEquals(msg("shop.missing_items", "1", "Diamond", "4"), last(bob));
        // Bob holds 5 now, but Alice has 0 and cannot pay 50.
        hold(bob, Items.DIAMOND, 5);
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        assertEquals(msg("shop.owner.insufficient"), last(bob));

        give(alice, 1000);
        // Slot 0 holds a full stack of diamonds and slots 1 to 26 hold stone, so the chest has no
        // room for more. The sale fails and the owner is warned with the sign position.
        for (int slot = 1; slot < 27; slot++) chest.setItem(slot, new ItemStack(Items.STONE, 64));
        chest.setItem(0, new ItemStack(Items.DIAMOND, 64));
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        assertEquals(msg("shop.full"), last(bob));
        assertTrue(alice.chat.contains(msg("shop.owner.full", "Diamond", "2 64 1")));
        // Nothing moved on the failed sale: Bob keeps 5 diamonds and 50, and Alice keeps 1000.
        assertEquals(5, count(bob, Items.DIAMOND));
        assertEquals(50, balance(bob));
        assertEquals(1000, balance(alice));
    }

    @Test
    void priceLineRules() throws InterruptedException {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        give(bob, 2000);
        BlockPos[] chests = new BlockPos[6];
        for (int i = 0; i < chests.length; i++) {
            // The chests are three blocks apart along x, so no two of them form a double chest.
            chests[i] = new BlockPos(2 + 3 * i, 64, 2);
            chest(chests[i]).setItem(0, new ItemStack(Items.DIAMOND, 1));
        }
        // "1.5k 2,5": the k suffix and the comma decimal give a buy price of 1500 and a sell price
        // of 2.5.
        BlockPos suffixed = sign(alice, chests[0], "[Shop] diamond", "1", "1.5k 2,5");
        // "-" switches off the buy side, so a click replies buy.disabled.
        BlockPos sellOnly = sign(alice, chests[1], "[Shop] diamond", "1", "- 50");
        // A sell price of 12 above a buy price of 10 is refused by default with price_order.
        BlockPos above = sign(alice, chests[2], "[Shop] diamond", "1", "10 12");
        // "- -" and an amount of 0 are refused, as is an item id that does not resolve.
        sign(alice, chests[3], "[Shop] diamond", "1", "- -");
        sign(alice, chests[4], "[Shop] diamond", "0", "10");
        sign(alice, chests[5], "[Shop] unobtainium", "1", "10");
        settle();

        assertEquals(msg("shop.sign.price", "1.5k", "2.5"), lines(suffixed).get(2));
        server.use(bob, suffixed, InteractionHand.MAIN_HAND);
        // The buy costs 1500: 2000 - 1500 = 500.
        assertEquals(500, balance(bob));
        assertEquals(msg("shop.sign.price", "-", "50"), lines(sellOnly).get(2));
        server.use(bob, sellOnly, InteractionHand.MAIN_HAND);
        assertEquals(msg("shop.buy.disabled"), last(bob));
        assertTrue(alice.chat.contains(msg("shop.price_order")));
        assertTrue(alice.chat.contains(msg("shop.invalid_price")));
        assertTrue(alice.chat.contains(msg("shop.invalid_amount")));
        assertTrue(alice.chat.contains(msg("shop.unknown_item", "unobtainium")));
        // Of the six signs, only the suffixed one and the sell-only one became shops.
        assertEquals(2, alice.chat.stream().filter(msg("shop.created", "Diamond", "1")::equals).count());

        // The refused sign stays writable; with the option on, the same prices make a shop.
        ModConfigs.SHOP_ALLOW_SELL_ABOVE_BUY.set(true);
        // The refused sign was never waxed, so a plain click opens it for writing again.
        server.use(alice, above, InteractionHand.MAIN_HAND);
        assertTrue(server.write(alice, above, new String[] {"[Shop] diamond", "1", "10 11", ""}));
        settle();
        // With sell-above-buy allowed, creation adds a line quoting the sell price of 11.
        assertTrue(alice.chat.contains(msg("shop.created.sell", "11", CUR)));
        assertEquals(msg("shop.sign.price", "10", "11"), lines(above).get(2));
    }

    @Test
    void perPlayerLimitCountsOnlyNewShopsOfThatPlayer() throws InterruptedException {
        // Limit of one shop per player. Alice's second sign is refused and left raw, while Bob's
        // first sign still becomes a shop.
        ModConfigs.SHOP_MAX_PER_PLAYER.set(1);
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        BlockPos second = new BlockPos(5, 64, 2);
        BlockPos third = new BlockPos(8, 64, 2);
        chest(CHEST);
        chest(second);
        chest(third);
        BlockPos first = sign(alice, CHEST, "[Shop] diamond", "1", "10");
        BlockPos refused = sign(alice, second, "[Shop] diamond", "1", "10");
        BlockPos bobs = sign(bob, third, "[Shop] diamond", "1", "10");
        settle();

        assertTrue(alice.chat.contains(msg("shop.limit", 1)));
        assertEquals("[Shop] diamond", lines(refused).get(0));
        assertEquals(msg("shop.sign.item", "Diamond"), lines(bobs).get(0));

        // Editing Alice's existing shop is not counted as a new shop, so it updates under the
        // limit.
        alice.setShiftKeyDown(true);
        server.use(alice, first, InteractionHand.MAIN_HAND);
        assertTrue(server.write(alice, first, new String[] {"[Shop] diamond", "2", "20", ""}));
        settle();
        assertTrue(alice.chat.contains(msg("shop.updated", "Diamond", "2")));
        assertEquals(msg("shop.sign.amount", "2"), lines(first).get(1));
    }

    @Test
    void dynamicShopTradesWhateverTheChestHoldsFirst() throws InterruptedException {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        give(bob, 100);
        ChestBlockEntity chest = chest(CHEST);
        chest.setItem(0, new ItemStack(Items.EMERALD, 2));
        chest.setItem(1, new ItemStack(Items.IRON_INGOT, 10));
        BlockPos emptyChest = new BlockPos(5, 64, 2);
        chest(emptyChest);
        // A "[Shop]" line with no item makes a dynamic shop that trades whatever the chest holds
        // first, emeralds here.
        BlockPos sign = sign(alice, CHEST, "[Shop]", "2", "5 3");
        // The empty chest gives a dynamic shop with no item yet, answered by shop.no_item.
        sign(alice, emptyChest, "[Shop]", "2", "5 3");
        settle();

        assertTrue(alice.chat.contains(msg("shop.created", "Emerald", "2")));
        assertTrue(alice.chat.contains(msg("shop.created.dynamic")));
        assertTrue(alice.chat.contains(msg("shop.no_item")));
        assertEquals(msg("shop.sign.item", "Emerald"), lines(sign).get(0));

        // Bob buys both emeralds for 5 (95). After the next check the sign shows iron, and a
        // second purchase leaves 90.
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        assertEquals(2, count(bob, Items.EMERALD));
        settle();
        assertEquals(msg("shop.sign.item", "Iron Ingot"), lines(sign).get(0));
        server.use(bob, sign, InteractionHand.MAIN_HAND);
        assertEquals(2, count(bob, Items.IRON_INGOT));
        assertEquals(90, balance(bob));
    }

    // ---- helpers --------------------------------------------------------------

    /** The four lines of a shop sign, worded by the locale. */
    private static List<String> shown(String item, String amount, String buy, String sell, String stock) {
        // Built from the same msg keys the mod uses for each sign line. The stock line is passed
        // in already worded.
        return List.of(msg("shop.sign.item", item), msg("shop.sign.amount", amount),
                msg("shop.sign.price", buy, sell), stock);
    }

    /** Puts the stack into the selected hotbar slot. */
    private static void hold(ServerPlayer player, Item item, int count) {
        Inventory inventory = player.getInventory();
        // Overwrites whatever is in the selected slot, so it is also how tests change a held
        // count.
        inventory.setItem(inventory.getSelectedSlot(), new ItemStack(item, count));
    }

    private static int count(ServerPlayer player, Item item) {
        // Counts only the 36 main inventory slots, so armour and off-hand are not included.
        int total = 0;
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) total += stack.getCount();
        }
        return total;
    }

    private ChestBlockEntity chest(BlockPos pos) {
        // Flag 3 both notifies neighbours and sends the change to clients. It lets the east
        // neighbour in the double-chest test join into one chest.
        server.overworld().setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        return (ChestBlockEntity) server.overworld().getBlockEntity(pos);
    }

    /** The player places an oak wall sign on the north face of the block and writes it. */
    private BlockPos sign(ServerPlayer player, BlockPos on, String... lines) {
        // The sign always goes on the north neighbour. The assertions make a failed placement or
        // write fail the test at this point instead of later.
        BlockPos pos = on.relative(Direction.NORTH);
        hold(player, Items.OAK_SIGN, 1);
        assertEquals(InteractionResult.SUCCESS, server.place(player, pos, Direction.NORTH));
        assertTrue(server.write(player, pos, lines));
        return pos;
    }

    /** Long enough for the shop manager's once-a-second check to run. */
    private void settle() throws InterruptedException {
        // 1100 ms is just over one second, so at least one run of the check falls inside it.
        server.runFor(1100);
    }

    private SignBlockEntity signAt(BlockPos pos) {
        // May return null when no sign stands there, which a test relies on to confirm a sign
        // still exists.
        return Signs.signAt(server.overworld(), pos);
    }

    private List<String> lines(BlockPos pos) {
        return Signs.readLines(signAt(pos));
    }
}
