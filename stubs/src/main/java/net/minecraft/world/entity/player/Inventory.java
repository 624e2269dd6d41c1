// Stand-in for the game's Inventory, for running the mod without the game.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** A player's 36 slots, 0 to 8 being the hotbar. */
public class Inventory extends SimpleContainer {
    public final Player player;
    private int selected;

    public Inventory(Player player) {
        // No armor or offhand slots: 36 here, where the game's inventory has 41.
        super(36);
        this.player = player;
    }

    public int getSelectedSlot() {
        return selected;
    }

    /** Selects a hotbar slot (0 to 8). */
    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Not a hotbar slot: " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return getItem(selected);
    }

    /**
     * Puts as much of the stack as fits into stacks of the same item, then into empty slots,
     * shrinking the given stack by what went in. True only when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int slot = 0; slot < getContainerSize() && !stack.isEmpty(); slot++) {
            ItemStack held = getItem(slot);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < getContainerSize() && !stack.isEmpty(); slot++) {
            if (getItem(slot).isEmpty()) setItem(slot, stack.split(stack.getMaxStackSize()));
        }
        setChanged();
        return stack.isEmpty();
    }
}
