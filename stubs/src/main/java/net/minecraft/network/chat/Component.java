// Stand-in for the game's Component, for running the mod without the game.
package net.minecraft.network.chat;

/** Chat text; only plain literal text exists here. */
public final class Component {
    private static final Component EMPTY = new Component("");

    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component empty() {
        return EMPTY;
    }

    public String getString() {
        return text;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Component that && text.equals(that.text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
