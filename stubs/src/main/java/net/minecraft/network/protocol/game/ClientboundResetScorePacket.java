// Stand-in for the game's ClientboundResetScorePacket, for running the mod without the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Removes one score line on the client. */
public record ClientboundResetScorePacket(String owner, String objectiveName) implements Packet<Void> {
    @Override
    public String toString() {
        return "ResetScore[" + owner + " " + objectiveName + "]";
    }
}
