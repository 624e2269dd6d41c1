// Stand-in for the game's HitResult, for running the mod without the game.
package net.minecraft.world.phys;

/** What a look or a ray hit. */
public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
