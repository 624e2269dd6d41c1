// Stand-in for the game's ResourceLocation, for running the mod without the game.
package net.minecraft.resources;

/** A namespaced id such as {@code minecraft:diamond}. */
public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses {@code ns:path} or a bare path (namespace {@code minecraft}); throws when invalid. */
    public static ResourceLocation parse(String id) {
        ResourceLocation location = tryParse(id);
        // The game throws ResourceLocationException here; this stub throws
        // IllegalArgumentException instead.
        if (location == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + id);
        return location;
    }

    /** Like {@link #parse} but null when the id is invalid. */
    public static ResourceLocation tryParse(String id) {
        if (id == null) return null;
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        if (namespace.isEmpty()) namespace = "minecraft";
        return valid(namespace, "_.-") && valid(path, "_./-") ? new ResourceLocation(namespace, path) : null;
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return parse("minecraft:" + path);
    }

    private static boolean valid(String text, String extra) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c >= 'a' && c <= 'z') && !(c >= '0' && c <= '9') && extra.indexOf(c) < 0) return false;
        }
        return true;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation that && namespace.equals(that.namespace) && path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
