// Stand-in for the game's ObjectiveCriteria, for running the mod without the game.
package net.minecraft.world.scores.criteria;

/** What drives an objective's scores; only the hand-set DUMMY exists here. */
public final class ObjectiveCriteria {
    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria("dummy");

    private final String name;

    private ObjectiveCriteria(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** How a client draws the numbers. */
    public enum RenderType {
        INTEGER,
        HEARTS
    }
}
