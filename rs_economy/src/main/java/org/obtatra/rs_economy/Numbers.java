package org.obtatra.rs_economy;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

/**
 * Formats money amounts compactly with magnitude suffixes ({@code 1.5k},
 * {@code 2.3M}, {@code 4.28B}) and resolves suffix letters to multipliers.
 *
 * <p>Values are compacted only when {@link ModConfigs#NUMBER_COMPACT} is on;
 * {@link #exact} always gives the unscaled form.</p>
 */
public final class Numbers {

    /** Letters accepted as magnitude suffixes, least significant first. */
    private static final String SUFFIX_LETTERS = "kmbt";

    /**
     * Index i holds the letter for 1000^(i+1); keep it aligned with SUFFIX_LETTERS so parsed and
     * printed suffixes agree.
     */
    private static final String[] DEFAULT_UNITS = { "k", "M", "B", "T" };

    private Numbers() {
    }

    /**
     * Formats for a specific player, using the unit letters of that player's
     * language.
     */
    public static String format(ServerPlayer player, double value) {
        return compact(value, units(player));
    }

    /** Formats using the unit letters of the server's language. */
    public static String format(double value) {
        return compact(value, units(null));
    }

    /**
     * The verbatim form of a value: plain digits when the amount is whole,
     * otherwise at most two decimals with trailing zeros removed.
     */
    public static String exact(double value) {
        // The 1e15 bound keeps the long cast exact; larger or non-finite values go through the
        // two-decimal path, so NaN and infinity never reach the cast.
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long) value);
        }
        // Locale.ROOT keeps the decimal separator a dot, which trim relies on.
        return trim(String.format(Locale.ROOT, "%.2f", value));
    }

    /**
     * The factor a magnitude suffix stands for - {@code 2.5k} reaches 2500 -
     * or 1 for an absent or unknown letter. Only the first letter counts.
     */
    public static double multiplier(String suffix) {
        if (suffix == null || suffix.isEmpty()) {
            return 1.0;
        }
        // "k" gives index 0 and so 1000; "b" gives index 2 and so 1e9. Case is ignored, so "M" and
        // "m" both mean a million.
        int index = SUFFIX_LETTERS.indexOf(Character.toLowerCase(suffix.charAt(0)));
        return index < 0 ? 1.0 : Math.pow(1000.0, index + 1);
    }

    private static String compact(double value, String[] units) {
        if (!ModConfigs.NUMBER_COMPACT.get()) {
            return exact(value);
        }
        // Clamped to at least 1 so a zero or negative threshold cannot compact values below one
        // unit.
        double threshold = Math.max(1, ModConfigs.NUMBER_COMPACT_THRESHOLD.get());
        // NaN fails every comparison and infinity would never shrink below 1000, so non-finite
        // values take the exact form.
        if (Math.abs(value) < threshold || !Double.isFinite(value)) {
            return exact(value);
        }

        double scaled = value;
        int unit = 0;
        // Stops at the largest unit the set provides; beyond it the mantissa simply grows, e.g.
        // 5e15 with four units shows as 5000T.
        while (Math.abs(scaled) >= 1000.0 && unit < units.length) {
            scaled /= 1000.0;
            unit++;
        }
        // Rounding for display can push 999.5k to 1000k; show it as 1M instead
        // of letting the letter lag the magnitude.
        if (rounded(scaled) >= 1000.0 && unit < units.length) {
            scaled /= 1000.0;
            unit++;
        }
        // Reached when the threshold is under 1000 and the value too, e.g. 500 with threshold 100
        // stays "500".
        if (unit == 0) {
            return exact(value);
        }

        // At most three significant figures.
        double abs = Math.abs(scaled);
        // 123456 scales to 123.456 and prints "123k"; 12345 prints "12.3k"; 1234 prints "1.23k".
        int decimals = abs >= 100.0 ? 0 : abs >= 10.0 ? 1 : 2;
        // A translated unit set shorter than the loop allows is covered by the units.length bound,
        // so unit - 1 stays in range.
        return trim(String.format(Locale.ROOT, "%." + decimals + "f", scaled)) + units[unit - 1];
    }

    private static double rounded(double scaled) {
        // Rounds to a whole number, matching the zero-decimal format used at 100 and above.
        return Math.round(Math.abs(scaled));
    }

    private static String trim(String text) {
        // Without a decimal point, trailing zeros are significant ("1000") and must stay.
        if (text.indexOf('.') < 0) {
            return text;
        }
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        // "1.50" becomes "1.5", and "2.00" becomes "2".
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * A comma listed translation value is a unit set. Anything missing or
     * without a comma leaves the defaults in place.
     */
    private static String[] units(ServerPlayer player) {
        String raw = player == null
                ? Localization.get("format.units")
                : Localization.getForPlayer(player, "format.units");
        // A single entry without a comma is treated as no unit set, so a lone translation never
        // replaces all four defaults.
        if (raw == null || raw.isBlank() || raw.indexOf(',') < 0) {
            return DEFAULT_UNITS;
        }
        // A list with fewer than four units caps compaction at its last unit; empty entries print
        // no letter.
        String[] units = raw.split(",");
        for (int i = 0; i < units.length; i++) {
            units[i] = units[i].strip();
        }
        return units;
    }
}
