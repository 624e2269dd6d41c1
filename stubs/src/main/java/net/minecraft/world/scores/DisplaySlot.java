// Stand-in for the game's DisplaySlot, for running the mod without the game.
package net.minecraft.world.scores;

/** Where a client shows an objective. */
public enum DisplaySlot {
    /**
     * No team-coloured sidebar slots here, unlike the game.
     */
    LIST,
    SIDEBAR,
    BELOW_NAME;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
