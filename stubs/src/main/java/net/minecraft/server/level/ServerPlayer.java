// Stand-in for the game's ServerPlayer, for running the mod without the game or loader.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/** A player on the server; what it is told is printed and recorded. */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    /** Stub-only: every chat line received, in order. */
    public final List<String> chat = new CopyOnWriteArrayList<>();
    /** Stub-only: every action bar text received, in order. */
    public final List<String> actionBar = new CopyOnWriteArrayList<>();

    private final ClientInformation clientInformation;

    /** Stub-only: a player joining (or respawning) in the given level. */
    public ServerPlayer(ServerLevel level, UUID uuid, String name, ClientInformation clientInformation) {
        super(level, uuid, name);
        this.clientInformation = clientInformation;
    }

    /** The UUID an offline-mode server gives this name. */
    public static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** A chat line, or with {@code overlay} the text over the hotbar. */
    public void sendSystemMessage(Component message, boolean overlay) {
        String text = message.getString();
        String name = getName().getString();
        // Recorded here only; unlike the game, no packet reaches the connection's sent list.
        if (overlay) {
            System.out.println("[" + name + " action bar] " + text);
            actionBar.add(text);
        } else {
            System.out.println("[" + name + "] " + text);
            chat.add(text);
        }
    }
}
