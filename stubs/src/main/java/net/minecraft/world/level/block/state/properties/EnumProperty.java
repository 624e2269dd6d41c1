// Stand-in for the game's EnumProperty, for running the mod without the game.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

/** A property whose values are enum constants. */
public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private EnumProperty(String name, Class<T> valueClass, List<T> possibleValues) {
        super(name, valueClass, possibleValues);
    }

    /** A property allowing the given values, or every constant when none are given. */
    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> valueClass, T... values) {
        return new EnumProperty<>(name, valueClass,
                values.length == 0 ? List.of(valueClass.getEnumConstants()) : List.of(values));
    }

    @Override
    public String getName(T value) {
        // The game uses the value's serialized name instead.
        return value.name().toLowerCase(Locale.ROOT);
    }
}
