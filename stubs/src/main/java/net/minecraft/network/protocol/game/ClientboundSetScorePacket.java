// Stand-in for the game's ClientboundSetScorePacket, for running the mod without the game.
package net.minecraft.network.protocol.game;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.protocol.Packet;

/** Sets one score line on the client, optionally with its own display text and number format. */
public record ClientboundSetScorePacket(String owner, String objectiveName, int score,
                                        Optional<Component> display,
                                        Optional<NumberFormat> numberFormat) implements Packet<Void> {
    @Override
    public String toString() {
        return "SetScore[" + owner + " " + objectiveName + "=" + score
                + display.map(text -> " \"" + text + "\"").orElse("")
                + numberFormat.map(format -> " " + format).orElse("") + "]";
    }
}
