// Stand-in for the game's SignBlockEntity, for running the mod without the game.
package net.minecraft.world.level.block.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A sign's two sides of text, whether it is waxed, and who may edit it now. */
public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean waxed;
    private UUID playerWhoMayEdit;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public SignText getFrontText() {
        return frontText;
    }

    /**
     * Sets one side's text; true when it changed. A changed front on a sign in a level is printed,
     * standing in for what players would see.
     */
    public boolean setText(SignText text, boolean front) {
        boolean changed = !text.equals(front ? frontText : backText);
        if (front) frontText = text;
        else backText = text;
        if (changed) {
            setChanged();
            if (front && isInLevel()) System.out.println("[sign " + getBlockPos() + "] " + text);
        }
        return changed;
    }

    public boolean isWaxed() {
        return waxed;
    }

    /** True when the waxed state changed. */
    public boolean setWaxed(boolean waxed) {
        if (this.waxed == waxed) return false;
        this.waxed = waxed;
        setChanged();
        return true;
    }

    /** The player whose edit the sign would accept, or null. */
    public UUID getPlayerWhoMayEdit() {
        return playerWhoMayEdit;
    }

    public void setAllowedPlayerEditor(UUID player) {
        this.playerWhoMayEdit = player;
    }
}
