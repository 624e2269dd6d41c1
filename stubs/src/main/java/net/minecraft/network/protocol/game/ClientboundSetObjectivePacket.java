// Stand-in for the game's ClientboundSetObjectivePacket, for running the mod without the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.Objective;

/** Adds, removes or renames an objective on the client. */
public final class ClientboundSetObjectivePacket implements Packet<Void> {
    public static final int METHOD_ADD = 0;
    public static final int METHOD_REMOVE = 1;
    public static final int METHOD_CHANGE = 2;

    private final String objectiveName;
    private final Component displayName;
    private final int method;

    public ClientboundSetObjectivePacket(Objective objective, int method) {
        this.objectiveName = objective.getName();
        // Keeps only the name and display name, unlike the game's packet, which also carries the
        // render type and number format.
        this.displayName = objective.getDisplayName();
        this.method = method;
    }

    public String getObjectiveName() {
        return objectiveName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public int getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return switch (method) {
            case METHOD_ADD -> "SetObjective[add " + objectiveName + " \"" + displayName + "\"]";
            case METHOD_REMOVE -> "SetObjective[remove " + objectiveName + "]";
            default -> "SetObjective[change " + objectiveName + " \"" + displayName + "\"]";
        };
    }
}
