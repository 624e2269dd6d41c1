// Stand-in for the game's ItemEntity, for running the mod without the game.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack lying on the ground. */
public class ItemEntity extends Entity {
    private final ItemStack item;

    /** Stand-in constructor. */
    public ItemEntity(Level level, BlockPos pos, ItemStack item) {
        super(level, UUID.randomUUID(), item.getHoverName().getString());
        this.item = item;
        setPos(pos);
    }

    public ItemStack getItem() {
        return item;
    }
}
