package org.obtatra.rs_economy.fabric;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.config.ModConfig;

import org.obtatra.rs_economy.ModConfigs;

/**
 * Fabric-specific glue for config registration and dimension changes.
 */
final class FabricCompat {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private FabricCompat() {
    }

    /**
     * Registers the common config with ForgeConfigAPIPort under
     * {@code rs_economy/rs_economy-common.toml}.
     */
    static void registerConfig() {
        // The mod id, config type and file path must match what ModConfigs expects for the common
        // config to load.
        ConfigRegistry.INSTANCE.register("rs_economy", ModConfig.Type.COMMON, ModConfigs.COMMON_CONFIG, "rs_economy/rs_economy-common.toml");
    }

    /**
     * Passes the player to the listener after Fabric reports a level change.
     */
    static void onPlayerChangedDimension(Consumer<ServerPlayer> listener) {
        // Origin and destination levels are dropped; listeners only get the player as it is after
        // the move.
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register(
                (player, origin, destination) -> listener.accept(player));
    }
}
