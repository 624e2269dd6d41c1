package org.obtatra.rs_economy;

import java.nio.file.Path;

import net.fabricmc.loader.impl.launch.StandInServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.obtatra.rs_economy.api.EconomyAPI;

/**
 * Boots the mod on the stand-in server in a fresh run folder for every test, the way the loader
 * does: through its fabric.mod.json entry point, with its events fired by the server.
 */
abstract class ServerTestBase {

    @TempDir
    Path runDir;

    MinecraftServer server;

    @BeforeEach
    void boot() {
        server = StandInServer.boot(runDir);
    }

    @AfterEach
    void shutdown() {
        // The boot in the BeforeEach may have thrown and left no server, so only a server that
        // exists is stopped.
        if (server != null) server.stop();
    }

    /** Stops the server and boots a new one on the same run folder. */
    void restart() {
        // The old server is stopped before the new boot, so the new one reads from the same runDir
        // whatever the first one wrote there.
        server.stop();
        server = StandInServer.boot(runDir);
    }

    ServerPlayer join(String name) {
        return server.join(name, "en_us");
    }

    /** A player with game-master rights. */
    ServerPlayer op(String name) {
        ServerPlayer player = join(name);
        // Level 4 is the highest operator level, which the admin shop command in the tests needs.
        player.setPermissionLevel(4);
        return player;
    }

    int run(ServerPlayer player, String line) {
        return server.command(player, line);
    }

    /** Sets a balance through the admin command, as a server owner would. */
    void give(ServerPlayer player, double amount) {
        // Run without a player, like the trade disable in the tests, so the caller needs no rights
        // of its own.
        server.command(null, "/rs:economy set " + player.getName().getString() + " " + amount);
    }

    /** A message as the bundled locale words it. */
    static String msg(String key, Object... args) {
        return Localization.get(key, args);
    }

    static double balance(ServerPlayer player) {
        return EconomyAPI.getBalance(player.getUUID());
    }

    static String last(ServerPlayer player) {
        return player.chat.getLast();
    }
}
