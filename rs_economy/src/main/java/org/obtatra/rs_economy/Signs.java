package org.obtatra.rs_economy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Sign helpers shared by shops and slot machines: where a sign is saved, what it says, the
 * container it is mounted on and moving items in and out of containers.
 */
public final class Signs {

    /**
     * One price on a sign line. Group 1 is the dash that closes a direction, group 2 the number,
     * with a point or a comma as decimal separator, and group 3 an optional magnitude suffix
     * ({@code 1.5k}).
     */
    public static final Pattern PRICE_TOKEN = Pattern.compile("(-)|(\\d+(?:[.,]\\d+)?)([kmbt])?",
            Pattern.CASE_INSENSITIVE);

    /** A bracketed keyword opening a line, e.g. {@code [Shop]}, and what follows it. */
    private static final Pattern KEYWORD = Pattern.compile("\\[([^\\]]*)]\\s*(.*)");

    /** Separates dimension and coordinates in a key; neither contains it. */
    private static final String SEPARATOR = "|";

    /** Main inventory slots of a player; worn armour and the off hand are never traded. */
    private static final int PLAYER_SLOTS = 36;

    private Signs() {
    }

    /** The first line's keyword in lower case, or {@code ""} when there is none. */
    public record Keyword(String word, String rest) {
    }

    // ---- positions --------------------------------------------------------

    /** The saved name of a position, e.g. {@code minecraft:overworld|10|64|-3}. */
    public static String key(Level level, BlockPos pos) {
        return level.dimension().location() + SEPARATOR + pos.getX() + SEPARATOR + pos.getY()
                + SEPARATOR + pos.getZ();
    }

    /** @return the level a key names, or {@code null} when it is not loaded or the key is malformed */
    public static ServerLevel levelOf(MinecraftServer server, String key) {
        // The dimension is everything before the first separator; the coordinates are not checked
        // here.
        int end = key.indexOf(SEPARATOR);
        if (end < 0) return null;
        String dimension = key.substring(0, end);
        for (ServerLevel level : server.getAllLevels()) {
            // Only loaded levels are searched, so a key for an unloaded dimension gives null.
            if (level.dimension().location().toString().equals(dimension)) return level;
        }
        return null;
    }

    /** @return the position a key names, or {@code null} when the key is malformed */
    public static BlockPos posOf(String key) {
        // The separator is quoted because a bare "|" is regex alternation and would split between
        // every character.
        String[] parts = key.split(Pattern.quote(SEPARATOR));
        // A dimension plus three coordinates; a missing or extra part makes the key malformed.
        if (parts.length != 4) return null;
        try {
            return new BlockPos(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                    Integer.parseInt(parts[3]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- signs ------------------------------------------------------------

    public static SignBlockEntity signAt(Level level, BlockPos pos) {
        // Any other block entity, or none, gives null.
        return level.getBlockEntity(pos) instanceof SignBlockEntity sign ? sign : null;
    }

    /** The four front lines as plain text. */
    public static List<String> readLines(SignBlockEntity sign) {
        List<String> lines = new ArrayList<>(4);
        for (int line = 0; line < 4; line++) {
            lines.add(sign.getFrontText().getMessage(line, false).getString());
        }
        return lines;
    }

    /**
     * The sign the player looks at within reach.
     *
     * @return its position, or {@code null} when the player looks at no sign
     */
    public static BlockPos signInSight(Player player) {
        // Fluids are not hit, so a sign behind water is still found.
        HitResult hit = player.pick(player.blockInteractionRange(), 1.0F, false);
        if (hit.getType() != HitResult.Type.BLOCK || !(hit instanceof BlockHitResult block)) return null;
        return signAt(player.level(), block.getBlockPos()) != null ? block.getBlockPos() : null;
    }

    /**
     * Splits off a bracketed keyword: {@code [Shop] diamond} gives {@code shop} and
     * {@code diamond}. A line without one gives an empty word and the whole line as rest.
     */
    public static Keyword keyword(String line) {
        String text = line.strip();
        Matcher matcher = KEYWORD.matcher(text);
        if (!matcher.matches()) return new Keyword("", text);
        // The root locale keeps keyword matching the same whatever the system locale is.
        return new Keyword(matcher.group(1).strip().toLowerCase(Locale.ROOT), matcher.group(2).strip());
    }

    // ---- numbers ----------------------------------------------------------

    /**
     * The amount on a line: a whole positive number, suffixes allowed ({@code 1k}).
     *
     * @return {@code fallback} for a blank line, {@code 0} for anything unreadable, so the caller
     *         rejects it
     */
    public static int parseAmount(String line, int fallback) {
        // A blank line gives the fallback before any parsing; only text that reads as no amount
        // gives 0.
        if (line.isBlank()) return fallback;
        double value = parseValue(line);
        // Fractions, closed marks and counts beyond an int are all no amount.
        if (value <= 0 || value != Math.rint(value) || value > Integer.MAX_VALUE) return 0;
        // The cast is exact because the value is whole and in range, e.g. 1.5k gives 1500, while
        // 0.5 gives 0.
        return (int) value;
    }

    /**
     * The first money value on a line, with an optional suffix and a comma or point.
     *
     * @return the value, or {@code -1} when the line holds none or a dash
     */
    public static double parseValue(String line) {
        Matcher matcher = PRICE_TOKEN.matcher(line);
        // Only the first token counts: a dash found before any number closes the line even when
        // numbers follow it.
        if (!matcher.find() || matcher.group(1) != null) return -1;
        // Scaled in decimal, so 2.3k is exactly 2300 and passes as a whole amount.
        return new BigDecimal(matcher.group(2).replace(',', '.'))
                .multiply(BigDecimal.valueOf(Numbers.multiplier(matcher.group(3)))).doubleValue();
    }

    // ---- containers -------------------------------------------------------

    /**
     * The block a sign is mounted on: the one behind a wall sign, the one under a standing sign.
     *
     * @return its position, or {@code null} when there is no such sign
     */
    public static BlockPos containerPosFor(Level level, BlockPos signPos) {
        BlockState state = level.getBlockState(signPos);
        if (state.getBlock() instanceof WallSignBlock) {
            // FACING is where the text looks; the sign hangs on the opposite side.
            return signPos.relative(state.getValue(WallSignBlock.FACING).getOpposite());
        }
        if (state.getBlock() instanceof StandingSignBlock) return signPos.below();
        // Hanging signs hold on to no container.
        return null;
    }

    /**
     * The container a sign is mounted on, a double chest as one.
     *
     * @return the container, or {@code null} when the sign is mounted on none
     */
    public static Container containerFor(Level level, BlockPos signPos) {
        BlockPos pos = containerPosFor(level, signPos);
        if (pos == null) return null;
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof ChestBlock chest) {
            // Both halves of a double chest are one stock. A block above the chest does not
            // matter, as the shop reaches the items without opening the lid.
            return ChestBlock.getContainer(chest, state, level, pos, true);
        }
        // Other block entities count only when they are containers; anything else gives null.
        return level.getBlockEntity(pos) instanceof Container container ? container : null;
    }

    /** The position itself and, for a double chest, its other half. */
    public static List<BlockPos> containerHalves(Level level, BlockPos containerPos) {
        List<BlockPos> halves = new ArrayList<>(2);
        halves.add(containerPos);
        BlockState state = level.getBlockState(containerPos);
        // A chest that is half of a double chest names its other half through
        // getConnectedDirection.
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            halves.add(containerPos.relative(ChestBlock.getConnectedDirection(state)));
        }
        return halves;
    }

    /** @return the item of the first filled slot, or {@code null} when the container is empty */
    public static Item firstItemIn(Container container) {
        for (int slot = 0; slot < slots(container); slot++) {
            ItemStack stack = container.getItem(slot);
            if (!stack.isEmpty()) return stack.getItem();
        }
        return null;
    }

    public static int countIn(Container container, Item item) {
        int count = 0;
        for (int slot = 0; slot < slots(container); slot++) {
            ItemStack stack = container.getItem(slot);
            // Matches the item whatever its components, so named or enchanted stacks are counted
            // too, unlike in roomFor.
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    /**
     * How many of {@code wanted} plain items fit, counting up to {@code wanted}. Stacks carrying
     * other components (names, enchantments) do not take plain items, so they count as full.
     */
    public static int roomFor(Container container, Item item, int wanted) {
        ItemStack plain = new ItemStack(item);
        int room = 0;
        // Stops once enough room is found. The sum may overshoot, e.g. wanted 10 and one empty
        // slot adding 64, so it is clipped below.
        for (int slot = 0; slot < slots(container) && room < wanted; slot++) {
            ItemStack stack = container.getItem(slot);
            // An empty slot counts at the plain item's stack size, e.g. 64 for most items, 1 for
            // tools.
            if (stack.isEmpty()) room += plain.getMaxStackSize();
            else if (ItemStack.isSameItemSameComponents(stack, plain)) room += stack.getMaxStackSize() - stack.getCount();
        }
        return Math.min(room, wanted);
    }

    /**
     * Takes up to {@code count} items out of the container.
     *
     * @return the stacks taken, each as it lay, so names and enchantments travel with them
     */
    public static List<ItemStack> take(Container container, Item item, int count) {
        List<ItemStack> taken = new ArrayList<>();
        int left = count;
        // With too little stock fewer items come back, and the counts then sum to less than count.
        for (int slot = 0; slot < slots(container) && left > 0; slot++) {
            ItemStack stack = container.getItem(slot);
            // Any stack of the item qualifies, whatever its components.
            if (!stack.is(item)) continue;
            // removeItem splits off the part taken and leaves the rest in the slot.
            ItemStack part = container.removeItem(slot, Math.min(left, stack.getCount()));
            left -= part.getCount();
            taken.add(part);
        }
        // Marks the container for saving once after all removals, even when nothing was taken.
        container.setChanged();
        return taken;
    }

    /**
     * Puts a stack into the container, topping up matching stacks before filling empty slots.
     *
     * @return what did not fit, or an empty stack
     */
    public static ItemStack insert(Container container, ItemStack stack) {
        // Works on a copy, so the caller's stack is never changed.
        ItemStack rest = stack.copy();
        for (int slot = 0; slot < slots(container) && !rest.isEmpty(); slot++) {
            ItemStack held = container.getItem(slot);
            // The first pass only tops up stacks with the same item and components, so empty slots
            // are used last.
            if (held.isEmpty() || !ItemStack.isSameItemSameComponents(held, rest)) continue;
            int moved = Math.min(rest.getCount(), held.getMaxStackSize() - held.getCount());
            if (moved <= 0) continue;
            // Grows the stack in the slot in place; setChanged below records it.
            held.grow(moved);
            rest.shrink(moved);
        }
        for (int slot = 0; slot < slots(container) && !rest.isEmpty(); slot++) {
            if (!container.getItem(slot).isEmpty()) continue;
            // Split keeps each slot within the stack size, e.g. 100 items of size 64 put 64 in one
            // slot and 36 in the next.
            container.setItem(slot, rest.split(Math.min(rest.getCount(), rest.getMaxStackSize())));
        }
        container.setChanged();
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    /**
     * Puts items into the player's inventory and drops what does not fit at their feet.
     *
     * @return {@code true} when something had to be dropped
     */
    public static boolean give(ServerPlayer player, List<ItemStack> stacks) {
        boolean dropped = false;
        for (ItemStack stack : stacks) {
            // add shrinks the stack by what went in, so what is left is exactly what to drop.
            if (!player.getInventory().add(stack) && !stack.isEmpty()) {
                ShopCompat.drop(player, stack);
                dropped = true;
            }
        }
        return dropped;
    }

    /** Slots that take part in trading; a player's worn armour and off hand are kept out. */
    private static int slots(Container container) {
        // In a player inventory the first 36 slots are the hotbar and main storage; armour and the
        // off hand follow.
        return container instanceof Inventory
                ? Math.min(PLAYER_SLOTS, container.getContainerSize())
                : container.getContainerSize();
    }
}
