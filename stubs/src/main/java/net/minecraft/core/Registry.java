// Stand-in for the game's Registry, for running the mod without the game.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Ids to values and back; iterates in registration order. */
public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idOf = new IdentityHashMap<>();

    /** Adds a value under an id and returns the value, so constants can be declared in one line. */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate id " + id);
        registry.idOf.put(value, id);
        return value;
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    /** The value's id, or null when it was never registered. */
    public ResourceLocation getKey(T value) {
        // For items, the game's registry returns its default id, air, here instead of null.
        return idOf.get(value);
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
