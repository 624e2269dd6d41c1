package org.obtatra.rs_economy;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;

/**
 * Writing sign text and opening the sign editor.
 */
public final class SignCompat {

    private SignCompat() {
    }

    /** Starts an edit of the sign's front text; nothing changes until {@link Edit#commit}. */
    public static Edit edit(SignBlockEntity sign) {
        return new Edit(sign);
    }

    /**
     * Opens the editor of the sign's front for the player, who alone may then write it. Clearing
     * the allowed editor is how the game marks the edit as done.
     */
    public static void openFrontEditor(Player player, SignBlockEntity sign) {
        sign.setAllowedPlayerEditor(player.getUUID());
        player.openTextEdit(sign, true);
    }

    /** Lines collected for one sign, written together. */
    public static final class Edit {

        private static final int LINES = 4;

        private final SignBlockEntity sign;
        /** Starts from the sign's text, so lines not set and its colour stay as they are. */
        private SignText text;

        private Edit(SignBlockEntity sign) {
            this.sign = sign;
            // Read once; each set replaces only its own line in this copy.
            this.text = sign.getFrontText();
        }

        public Edit set(int line, Component message) {
            // SignText is immutable; setMessage returns a new copy, so the result has to be kept
            // or the line is lost.
            text = text.setMessage(line, message);
            return this;
        }

        /** Compares the plain text, so an unchanged sign is not sent to the players again. */
        public boolean changed() {
            SignText current = sign.getFrontText();
            for (int line = 0; line < LINES; line++) {
                // Only the text counts, so a change of colour or style alone reports no change.
                if (!text.getMessage(line, false).getString()
                        .equals(current.getMessage(line, false).getString())) {
                    return true;
                }
            }
            return false;
        }

        /** Writes the front text; the sign sends it to the players who see it. */
        public void commit() {
            // The flag selects the front side; the back text is left as it is.
            sign.setText(text, true);
        }
    }
}
