// Stand-in for the game's Player, for running the mod without the game.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** A player with an inventory and a permission level; what a client would show is printed. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private int permissionLevel;

    /** Stand-in constructor. */
    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /** Stand-in setter: the game takes this from the operator list. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public double blockInteractionRange() {
        // Fixed at 4.5; the game reads the player's block interaction range attribute.
        return 4.5;
    }

    /** Drops a copy of the stack at the player's feet; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        System.out.println("[" + getName() + "] dropped " + stack);
        return new ItemEntity(level(), blockPosition(), stack.copy());
    }

    /** Opens the sign editor on the player's screen. */
    public void openTextEdit(SignBlockEntity sign, boolean front) {
        System.out.println("[" + getName() + "] sign editor opens at " + sign.getBlockPos());
    }
}
