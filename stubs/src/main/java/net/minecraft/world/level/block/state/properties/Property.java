// Stand-in for the game's Property, for running the mod without the game.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state value with a fixed set of allowed values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> possibleValues;

    protected Property(String name, Class<T> valueClass, List<T> possibleValues) {
        this.name = name;
        this.valueClass = valueClass;
        this.possibleValues = List.copyOf(possibleValues);
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public List<T> getPossibleValues() {
        return possibleValues;
    }

    /** The value as written in a state's text, e.g. {@code north}. */
    public abstract String getName(T value);

    @Override
    public String toString() {
        return name;
    }
}
