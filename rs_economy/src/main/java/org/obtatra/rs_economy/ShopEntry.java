package org.obtatra.rs_economy;

import java.util.UUID;

/**
 * One sign shop as it is saved.
 *
 * @param owner     the player paid for sales and paying for purchases; {@link #NOBODY} for admin shops
 * @param itemId    the registry id of the ware, or empty for a shop trading what its container holds first
 * @param count     items per trade
 * @param buyPrice  what a player pays for {@code count} items, {@code -1} when the shop does not sell
 * @param sellPrice what a player is paid for {@code count} items, {@code -1} when the shop does not buy
 * @param admin     trades without a container and without an owner's money
 */
public record ShopEntry(UUID owner, String itemId, int count, double buyPrice, double sellPrice, boolean admin) {

    /** The owner of admin shops and machines, which belong to no player. */
    public static final UUID NOBODY = new UUID(0L, 0L);

    /** Fields are joined by a character no UUID, item id or number contains. */
    private static final String SEPARATOR = ";";

    /** Without a fixed item, the shop trades whatever its container holds first. */
    public boolean dynamic() {
        // Any text at all, even one that no longer resolves to an item, makes the shop fixed.
        return itemId.isEmpty();
    }

    /** Players can buy from the shop. */
    public boolean sells() {
        // A price of 0 still enables the direction, so a shop can hand items out for free. Any
        // negative price disables it.
        return buyPrice >= 0;
    }

    /** Players can sell to the shop. */
    public boolean buys() {
        return sellPrice >= 0;
    }

    public String serialize() {
        // The field order here must match the indices read in deserialize: owner, item, count,
        // buy, sell, admin.
        return String.join(SEPARATOR, owner.toString(), itemId, Integer.toString(count),
                Double.toString(buyPrice), Double.toString(sellPrice), Boolean.toString(admin));
    }

    /**
     * @return the entry, or {@code null} when the text is malformed, so a damaged save loses only
     *         that shop
     */
    public static ShopEntry deserialize(String raw) {
        // A missing value is treated like a damaged one.
        if (raw == null) return null;
        // The limit of -1 keeps the empty item id of a dynamic shop as a field.
        String[] parts = raw.split(SEPARATOR, -1);
        // Exactly six fields, so an extra separator inside a value makes the entry unreadable.
        if (parts.length != 6) return null;
        try {
            // Boolean.parseBoolean never throws, and any text other than true, in any case, reads
            // as false.
            return new ShopEntry(UUID.fromString(parts[0]), parts[1], Integer.parseInt(parts[2]),
                    Double.parseDouble(parts[3]), Double.parseDouble(parts[4]), Boolean.parseBoolean(parts[5]));
        } catch (IllegalArgumentException e) {
            // Also covers NumberFormatException and a bad UUID.
            return null;
        }
    }
}
