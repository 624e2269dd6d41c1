package org.obtatra.rs_economy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Mapping between player names and UUIDs.
 *
 * <p>Names are looked up case-insensitively, and the most recent name of every
 * recorded player is mirrored into the saved data so that it survives the
 * player being offline.</p>
 */
public class PlayerDirectory {

    /**
     * Keyed by UUID; holds the name as given, with its original case.
     */
    private final Map<UUID, String> namesById = new HashMap<>();
    /**
     * Keys are lower-cased with Locale.ROOT so lookups do not depend on the server locale.
     */
    private final Map<String, UUID> idsByName = new HashMap<>();
    private final EconomyData economyData;

    public PlayerDirectory(EconomyData economyData) {
        this.economyData = economyData;
    }

    /** Primes the directory with the names remembered from a previous session. */
    public void loadNames(Map<UUID, String> names) {
        // Entries load in map order, so two players stored with the same name (ignoring case)
        // resolve to whichever is indexed last.
        names.forEach(this::index);
    }

    /**
     * Records the name a player carries right now.
     *
     * <p>A changed name drops the old index entry, otherwise the old name would
     * keep resolving to the player after a rename.</p>
     */
    public void record(ServerPlayer player) {
        UUID id = player.getUUID();
        String name = player.getName().getString();
        // Unchanged names skip the saved-data write, so repeated logins do not rewrite storage.
        if (name.equals(namesById.get(id))) {
            return;
        }

        // Must run before persisting so the stale lower-case key is dropped from the index.
        index(id, name);
        economyData.setPlayerName(id, name);
    }

    /** Finds a player by name, ignoring case. */
    public UUID lookup(String name) {
        return idsByName.get(name.toLowerCase(Locale.ROOT));
    }

    /** The most recent known name of a player, or null if unknown. */
    public String nameOf(UUID id) {
        return namesById.get(id);
    }

    /** Every name the directory knows - online or not. */
    public Collection<String> knownNames() {
        // Snapshot copy so callers can iterate while the directory keeps changing.
        return new HashMap<>(namesById).values();
    }

    private void index(UUID id, String name) {
        String stale = namesById.put(id, name);
        if (stale != null) {
            // The old name's key is removed only while it still points at this player; another
            // player who has since taken that name keeps their entry.
            idsByName.remove(stale.toLowerCase(Locale.ROOT), id);
        }
        idsByName.put(name.toLowerCase(Locale.ROOT), id);
    }
}
