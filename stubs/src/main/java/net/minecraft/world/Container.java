// Stand-in for the game's Container, for running the mod without the game.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Numbered item slots. */
public interface Container {
    int getContainerSize();

    /** The stack in the slot itself (not a copy); EMPTY for an empty or unknown slot. */
    ItemStack getItem(int slot);

    /** Splits off up to {@code count} items from the slot; EMPTY when there are none. */
    ItemStack removeItem(int slot, int count);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    default boolean isEmpty() {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (!getItem(slot).isEmpty()) return false;
        }
        return true;
    }
}
