package org.obtatra.rs_economy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Turns what players write on signs and in commands into items, and items into ids and names.
 */
public final class ItemLookup {

    /**
     * Only static helpers; no instance is ever made.
     */
    private ItemLookup() {
    }

    /**
     * Resolves a registry id, with or without the {@code minecraft:} namespace, or an item's
     * display name; case is ignored.
     *
     * @return the item, or {@code null} when unknown or air
     */
    public static Item resolve(String spec) {
        if (spec == null || spec.isBlank()) return null;
        String text = spec.strip();
        // Ids are lower case, so "Diamond" is found as minecraft:diamond.
        ResourceLocation id = ResourceLocation.tryParse(text.toLowerCase(Locale.ROOT));
        // Text that is not a valid id, such as a display name with a space in it, parses to null
        // and goes straight to the name search.
        if (id != null) {
            Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
            // An id that is valid but not registered falls through to the name search as well.
            if (item != null) return item == Items.AIR ? null : item;
        }
        // Scans the whole registry, so this is the slow path; the first item in registry order
        // whose name matches wins.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item != Items.AIR && displayName(item).equalsIgnoreCase(text)) return item;
        }
        return null;
    }

    public static String idOf(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    public static String displayName(Item item) {
        return new ItemStack(item).getHoverName().getString();
    }

    /** Splits a count into full stacks and a rest, as it would lie in an inventory. */
    public static List<ItemStack> stacks(Item item, int count) {
        int max = new ItemStack(item).getMaxStackSize();
        List<ItemStack> stacks = new ArrayList<>();
        // 100 items that stack to 64 give stacks of 64 and 36; a count of 0 or less gives an empty
        // list.
        for (int left = count; left > 0; left -= max) {
            stacks.add(new ItemStack(item, Math.min(left, max)));
        }
        return stacks;
    }
}
