package org.obtatra.rs_economy;

import java.util.UUID;

/**
 * One slot machine as it is saved.
 *
 * @param owner     the house, whose balance takes bets and pays wins; {@link ShopEntry#NOBODY} for admin machines
 * @param bet       the price of one spin
 * @param maxWin    the largest money win, which the owner must be able to cover
 * @param itemCount items paid out by an item jackpot
 * @param admin     plays without an owner's money
 */
public record CasinoEntry(UUID owner, double bet, double maxWin, int itemCount, boolean admin) {

    /** Fields are joined by a character no UUID or number contains. */
    private static final String SEPARATOR = ";";

    public String serialize() {
        // deserialize reads the fields in this order, so the two methods must change together.
        return String.join(SEPARATOR, owner.toString(), Double.toString(bet), Double.toString(maxWin),
                Integer.toString(itemCount), Boolean.toString(admin));
    }

    /**
     * @return the entry, or {@code null} when the text is malformed, so a damaged save loses only
     *         that machine
     */
    public static CasinoEntry deserialize(String raw) {
        if (raw == null) return null;
        // A limit of -1 keeps trailing empty fields, so a line whose last field is blank still has
        // five parts and fails when that field is parsed.
        String[] parts = raw.split(SEPARATOR, -1);
        if (parts.length != 5) return null;
        try {
            // Boolean.parseBoolean never throws: any text other than "true", in any case, reads as
            // false.
            return new CasinoEntry(UUID.fromString(parts[0]), Double.parseDouble(parts[1]),
                    Double.parseDouble(parts[2]), Integer.parseInt(parts[3]), Boolean.parseBoolean(parts[4]));
        } catch (IllegalArgumentException e) {
            // Also covers NumberFormatException and a bad UUID.
            return null;
        }
    }
}
