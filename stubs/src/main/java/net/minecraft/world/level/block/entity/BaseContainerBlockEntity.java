// Stand-in for the game's BaseContainerBlockEntity, for running the mod without the game.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity whose slots are a container (chests, barrels). */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer items;

    protected BaseContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        this.items = new SimpleContainer(size);
    }

    @Override
    public int getContainerSize() {
        return items.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack taken = items.removeItem(slot, count);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.setItem(slot, stack);
        setChanged();
    }
}
