// Stand-in for the game's ClientboundSetDisplayObjectivePacket, for running the mod without the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;

/** Shows an objective in a display slot on the client (null objective: clears the slot). */
public final class ClientboundSetDisplayObjectivePacket implements Packet<Void> {
    private final DisplaySlot slot;
    private final String objectiveName;

    public ClientboundSetDisplayObjectivePacket(DisplaySlot slot, Objective objective) {
        this.slot = slot;
        this.objectiveName = objective == null ? "" : objective.getName();
    }

    public DisplaySlot getSlot() {
        return slot;
    }

    public String getObjectiveName() {
        return objectiveName;
    }

    @Override
    public String toString() {
        return "SetDisplayObjective[" + slot + " " + objectiveName + "]";
    }
}
