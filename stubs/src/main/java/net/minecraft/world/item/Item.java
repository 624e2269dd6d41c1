// Stand-in for the game's Item, for running the mod without the game.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** A kind of item; its id comes from {@link BuiltInRegistries#ITEM}. */
public class Item {
    private final String displayName;
    private final int maxStackSize;

    /** Stand-in constructor: the English display name and how many fit in one stack. */
    public Item(String displayName, int maxStackSize) {
        this.displayName = displayName;
        this.maxStackSize = maxStackSize;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /** Read through {@link ItemStack#getHoverName()}, as in the game. */
    String displayName() {
        // English only; the game's item names are translated components.
        return displayName;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }
}
