/*
 * Fabric entry point that starts the shared mod core with Fabric's config directory and registers
 * the common config. It then subscribes to Fabric's lifecycle, command, tick, connection, respawn,
 * dimension, death and block events. Each event is turned into a call to a static handler in
 * ServerEvents.
 */
package org.obtatra.rs_economy.fabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.InteractionResult;

import org.obtatra.rs_economy.ObtaTra;
import org.obtatra.rs_economy.ServerEvents;

/**
 * Fabric entry point.
 * <p>
 * Forwards Fabric's events to the shared handlers in {@link ServerEvents}.
 */
public class ObtaTraFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        ObtaTra.init(FabricLoader.getInstance().getConfigDir());
        FabricCompat.registerConfig();

        // Bound to SERVER_STARTED, which Fabric fires once the server has finished starting; the
        // method reference receives the MinecraftServer.
        ServerLifecycleEvents.SERVER_STARTED.register(ServerEvents::serverStarting);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> ServerEvents.serverStopping());
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ServerEvents.serverStopped());
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> ServerEvents.registerCommands(dispatcher));

        // Called at the end of every server tick, with no rate limit applied here.
        ServerTickEvents.END_SERVER_TICK.register(server -> ServerEvents.serverTick());
        // handler.player is the ServerPlayer behind the connection that just joined or left.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> ServerEvents.playerLoggedIn(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> ServerEvents.playerLoggedOut(handler.player));
        // Only the new player object is forwarded; the old player and the alive flag are
        // discarded.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> ServerEvents.playerRespawned(newPlayer));
        // Dimension changes arrive through Fabric's level-change event, see FabricCompat.
        FabricCompat.onPlayerChangedDimension(ServerEvents::playerChangedDimension);
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> ServerEvents.livingDeath(entity, source));

        // The callback's return value decides whether the interaction counts as handled.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Spectators get PASS before ServerEvents is consulted, so they never reach its block
            // handling.
            if (player.isSpectator()) return InteractionResult.PASS;
            // SUCCESS marks the use as handled and stops further processing, while PASS lets the
            // normal interaction go on.
            return ServerEvents.rightClickBlock(player, level, hit.getBlockPos(), hand)
                    ? InteractionResult.SUCCESS : InteractionResult.PASS;
        });
        // BEFORE lets the break proceed only when the listener returns true, so blockBreak
        // returning true cancels the break.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> !ServerEvents.blockBreak(player, level, pos));
    }
}
