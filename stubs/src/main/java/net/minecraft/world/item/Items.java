// Stand-in for the game's Items, for running the mod without the game.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/** A few dozen of the game's items, registered under {@code minecraft:<name>} in this order. */
public final class Items {
    public static final Item AIR = register("air", new Item("Air", 64));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, "Stone", 64));
    /**
     * Dirt, cobblestone, sand, gravel, glass, oak log and oak planks are plain items in this stub,
     * so they place nothing; in the game each is a block item that places its block.
     */
    public static final Item DIRT = register("dirt", new Item("Dirt", 64));
    public static final Item COBBLESTONE = register("cobblestone", new Item("Cobblestone", 64));
    public static final Item SAND = register("sand", new Item("Sand", 64));
    public static final Item GRAVEL = register("gravel", new Item("Gravel", 64));
    public static final Item GLASS = register("glass", new Item("Glass", 64));
    public static final Item OAK_LOG = register("oak_log", new Item("Oak Log", 64));
    public static final Item OAK_PLANKS = register("oak_planks", new Item("Oak Planks", 64));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST, "Chest", 64));
    public static final Item BARREL = register("barrel", new BlockItem(Blocks.BARREL, "Barrel", 64));
    public static final Item OAK_SIGN = register("oak_sign",
            new SignItem(Blocks.OAK_SIGN, Blocks.OAK_WALL_SIGN, "Oak Sign", 16));
    /**
     * A plain item in this stub; in the game the torch places a torch on the floor or on a wall.
     */
    public static final Item TORCH = register("torch", new Item("Torch", 64));
    public static final Item COAL = register("coal", new Item("Coal", 64));
    public static final Item IRON_INGOT = register("iron_ingot", new Item("Iron Ingot", 64));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item("Gold Ingot", 64));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item("Copper Ingot", 64));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item("Netherite Ingot", 64));
    public static final Item DIAMOND = register("diamond", new Item("Diamond", 64));
    public static final Item EMERALD = register("emerald", new Item("Emerald", 64));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item("Lapis Lazuli", 64));
    /**
     * A plain item here; in the game redstone dust places redstone wire.
     */
    public static final Item REDSTONE = register("redstone", new Item("Redstone Dust", 64));
    public static final Item QUARTZ = register("quartz", new Item("Nether Quartz", 64));
    public static final Item STRING = register("string", new Item("String", 64));
    public static final Item FEATHER = register("feather", new Item("Feather", 64));
    public static final Item LEATHER = register("leather", new Item("Leather", 64));
    public static final Item BONE = register("bone", new Item("Bone", 64));
    public static final Item GUNPOWDER = register("gunpowder", new Item("Gunpowder", 64));
    public static final Item ARROW = register("arrow", new Item("Arrow", 64));
    public static final Item WHEAT = register("wheat", new Item("Wheat", 64));
    public static final Item BREAD = register("bread", new Item("Bread", 64));
    public static final Item APPLE = register("apple", new Item("Apple", 64));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item("Golden Apple", 64));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item("Steak", 64));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item("Ender Pearl", 16));
    public static final Item SNOWBALL = register("snowball", new Item("Snowball", 16));
    public static final Item EGG = register("egg", new Item("Egg", 16));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item("Bottle o' Enchanting", 64));
    public static final Item BOW = register("bow", new Item("Bow", 1));
    public static final Item IRON_SWORD = register("iron_sword", new Item("Iron Sword", 1));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item("Diamond Sword", 1));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item("Diamond Pickaxe", 1));
    public static final Item ELYTRA = register("elytra", new Item("Elytra", 1));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item("Totem of Undying", 1));

    private Items() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
