// Stand-in for the game's BlankFormat, for running the mod without the game.
package net.minecraft.network.chat.numbers;

/** Shows no number at all. */
public final class BlankFormat implements NumberFormat {
    public static final BlankFormat INSTANCE = new BlankFormat();

    private BlankFormat() {
    }

    @Override
    public String toString() {
        return "blank";
    }
}
