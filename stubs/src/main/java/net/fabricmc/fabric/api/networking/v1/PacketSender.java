// Stand-in for the loader API's PacketSender, for running the mod without the game or loader.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.Packet;

/** Sends packets to the other side of one connection. */
@FunctionalInterface
public interface PacketSender {
    void sendPacket(Packet<?> packet);
}
