// Stand-in for the game's ResourceKey, for running the mod without the game.
// Stand-in factory: ResourceKey.create(String registry, ResourceLocation location), e.g.
// ResourceKey.create("dimension", ResourceLocation.withDefaultNamespace("overworld")); the registry
// name is parsed like any id (bare names get the minecraft namespace). Level's OVERWORLD, NETHER and
// END are made this way, and the server side may make further level keys with it.
package net.minecraft.resources;

/** Names one entry of one registry; two keys are equal when both names are. */
public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /**
     * Unlike the game's create, which takes the registry's own key, not a name.
     */
    public static <T> ResourceKey<T> create(String registry, ResourceLocation location) {
        return new ResourceKey<>(ResourceLocation.parse(registry), location);
    }

    public ResourceLocation location() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> that && registry.equals(that.registry) && location.equals(that.location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
