// Stand-in for the game's ChestType, for running the mod without the game.
package net.minecraft.world.level.block.state.properties;

/** Whether a chest is alone or which half of a double chest it is. */
public enum ChestType {
    SINGLE,
    LEFT,
    RIGHT;

    /** The type of the other half. */
    public ChestType getOpposite() {
        return this == LEFT ? RIGHT : this == RIGHT ? LEFT : SINGLE;
    }
}
