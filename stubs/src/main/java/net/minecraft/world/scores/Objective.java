// Stand-in for the game's Objective, for running the mod without the game.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * A named score list with a title. Only the name and title are kept: the packets built from an
 * objective carry nothing else.
 */
public class Objective {
    private final String name;
    private final Component displayName;

    public Objective(Scoreboard scoreboard, String name, ObjectiveCriteria criteria, Component displayName,
                     ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, NumberFormat numberFormat) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public Component getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "Objective[" + name + " \"" + displayName + "\"]";
    }
}
