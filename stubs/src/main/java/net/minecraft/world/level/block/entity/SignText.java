// Stand-in for the game's SignText, for running the mod without the game.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;

/** The four lines on one side of a sign; immutable, so changing a line gives a new SignText. */
public final class SignText {
    /**
     * Unlike the game's SignText, there are no filtered lines, dye colour or glow.
     */
    private final Component[] messages;

    public SignText() {
        this(new Component[] {Component.empty(), Component.empty(), Component.empty(), Component.empty()});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    /** The line; there is no chat filter here, so {@code filtered} changes nothing. */
    public Component getMessage(int line, boolean filtered) {
        return messages[line];
    }

    public SignText setMessage(int line, Component message) {
        Component[] changed = messages.clone();
        changed[line] = message;
        return new SignText(changed);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SignText that && Arrays.equals(messages, that.messages);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(messages);
    }

    @Override
    public String toString() {
        return messages[0] + " | " + messages[1] + " | " + messages[2] + " | " + messages[3];
    }
}
