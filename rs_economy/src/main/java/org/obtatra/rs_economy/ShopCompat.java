package org.obtatra.rs_economy;

import net.minecraft.commands.Commands;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The few player calls shops, machines and trades need, kept in one place.
 */
public final class ShopCompat {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private ShopCompat() {
    }

    /** Drops items at the player's feet, for what their inventory cannot take. */
    public static void drop(Player player, ItemStack stack) {
        // Not thrown at random, so the items land where the player stands and can be picked up.
        player.drop(stack, false);
    }

    /** Game masters may administer every shop and machine. */
    public static boolean isAdmin(Player player) {
        // Permission level 2 or higher, the operator level of game-master commands.
        return player.hasPermissions(Commands.LEVEL_GAMEMASTERS);
    }
}
