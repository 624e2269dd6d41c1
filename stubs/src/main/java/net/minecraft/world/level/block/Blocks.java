// Stand-in for the game's Blocks, for running the mod without the game.
package net.minecraft.world.level.block;

/** The blocks the mod and the stand-in server use. */
public final class Blocks {
    public static final Block AIR = new Block("minecraft:air");
    public static final Block STONE = new Block("minecraft:stone");
    public static final ChestBlock CHEST = new ChestBlock("minecraft:chest");
    public static final BarrelBlock BARREL = new BarrelBlock("minecraft:barrel");
    public static final StandingSignBlock OAK_SIGN = new StandingSignBlock("minecraft:oak_sign");
    public static final WallSignBlock OAK_WALL_SIGN = new WallSignBlock("minecraft:oak_wall_sign");

    private Blocks() {
    }
}
