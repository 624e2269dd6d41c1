// Stand-in for the game's ServerGamePacketListenerImpl, for running the mod without the game or loader.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection; packets sent are printed and recorded instead of going anywhere. */
public class ServerGamePacketListenerImpl {
    /** Not final, as in the game: a respawn moves the connection to the new player object. */
    public ServerPlayer player;
    /** Stub-only: every packet sent, in order. */
    public final List<Packet<?>> sent = new CopyOnWriteArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        System.out.println("[" + player.getName().getString() + " packet] " + packet);
        sent.add(packet);
    }
}
