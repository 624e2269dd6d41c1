// Stand-in for the game's CompoundContainer, for running the mod without the game.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Two containers seen as one: the first one's slots, then the second's (a double chest). */
public class CompoundContainer implements Container {
    private final Container first;
    private final Container second;

    public CompoundContainer(Container first, Container second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int getContainerSize() {
        return first.getContainerSize() + second.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        int split = first.getContainerSize();
        return slot < split ? first.getItem(slot) : second.getItem(slot - split);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        int split = first.getContainerSize();
        return slot < split ? first.removeItem(slot, count) : second.removeItem(slot - split, count);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int split = first.getContainerSize();
        if (slot < split) first.setItem(slot, stack);
        else second.setItem(slot - split, stack);
    }

    @Override
    public void setChanged() {
        first.setChanged();
        second.setChanged();
    }
}
