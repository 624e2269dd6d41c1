// Stand-in for the game's CommandSourceStack, for running the mod without the game or loader.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player, or the console (permission level 4). */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final int CONSOLE_PERMISSION_LEVEL = 4;

    private final MinecraftServer server;
    private final ServerPlayer player;

    /** Stub-only: a source for the given player. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Stub-only: the server console. */
    public CommandSourceStack(MinecraftServer server) {
        this(server, null);
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** The player, or null for the console. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return player == null ? level <= CONSOLE_PERMISSION_LEVEL : player.hasPermissions(level);
    }

    /** Sends feedback to the source; the broadcast to other operators is left out. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println("[console] " + message.getString());
            server.console.add(message.getString());
        }
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        return server.getPlayerList().getPlayers().stream().map(p -> p.getName().getString()).toList();
    }
}
