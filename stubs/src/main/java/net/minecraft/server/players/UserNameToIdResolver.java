// Stand-in for the game's UserNameToIdResolver, for running the mod without the game or loader.
package net.minecraft.server.players;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The cache of players who have been seen, by UUID and by name (case ignored). */
public class UserNameToIdResolver {
    private final Map<UUID, NameAndId> byId = new ConcurrentHashMap<>();
    private final Map<String, NameAndId> byName = new ConcurrentHashMap<>();

    public Optional<NameAndId> get(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<NameAndId> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public void add(NameAndId entry) {
        byId.put(entry.id(), entry);
        byName.put(entry.name().toLowerCase(Locale.ROOT), entry);
    }
}
