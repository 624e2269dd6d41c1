// Stand-in for the game's BuiltInRegistries, for running the mod without the game.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** The registries the mod reads. */
public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();

    static {
        // Items fills ITEM while it initializes; reading one of its fields here makes sure it has
        // done so before anyone sees the registry. When Items is what started this initialization
        // the read just sees null and Items goes on registering.
        Object unused = Items.AIR;
    }

    private BuiltInRegistries() {
    }
}
