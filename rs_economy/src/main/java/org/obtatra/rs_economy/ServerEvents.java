/*
 * Forwards the loader's server lifecycle, tick, player and block hooks to handler objects that are
 * built from the core's managers when the server starts. One static record holds every handler at
 * once. Each hook copies it into a local and does nothing, or returns false, while it is null.
 * Because the record is assigned only in serverStarting and cleared only in serverStopped, that
 * order decides when events reach the handlers.
 */
package org.obtatra.rs_economy;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Routes the loader's server lifecycle hooks to the module's plain Java
 * handlers.
 */
public final class ServerEvents {

    /**
     * All handlers of the running server, together and immutable; null while
     * no server runs, so hooks do nothing then.
     */
    private static Handlers handlers;

    /**
     * The shop manager feeds both the shop and break handlers, and the casino manager feeds both
     * the break and casino handlers, so those subsystems see placements, clicks and breaks through
     * more than one handler.
     */
    private record Handlers(BountyEventHandler bounty,
                            PlayerDirectoryEventHandler playerDirectory,
                            ScoreboardEventHandler scoreboard,
                            TradeEventHandler trade,
                            ShopEventHandler shop,
                            ShopBreakHandler shopBreak,
                            LotteryEventHandler lottery,
                            CasinoEventHandler casino) {
    }

    private ServerEvents() {
    }

    public static void serverStarting(MinecraftServer server) {
        // The core starts first; the handlers are then built from its managers.
        ObtaTra core = ObtaTra.getInstance();
        core.onServerStarting(server);
        // The assignment happens only after core.onServerStarting returns, so the managers read
        // here are the ones started for this server; until then every hook is a no-op.
        handlers = new Handlers(
                new BountyEventHandler(core.getBountyManager()),
                new PlayerDirectoryEventHandler(core.getPlayerDirectory()),
                new ScoreboardEventHandler(core.getScoreboardManager()),
                new TradeEventHandler(core.getTradeManager()),
                new ShopEventHandler(core.getShopManager()),
                new ShopBreakHandler(core.getShopManager(), core.getCasinoManager()),
                new LotteryEventHandler(core.getLotteryManager()),
                new CasinoEventHandler(core.getCasinoManager(), core.getCoinflipManager()));
    }

    /**
     * Handlers stay published here, so ticks and player events keep reaching them until
     * serverStopped clears the field.
     */
    public static void serverStopping() {
        ObtaTra.getInstance().onServerStopping();
    }

    public static void serverStopped() {
        // Unpublish the handlers before the core shuts down.
        handlers = null;
        ObtaTra.getInstance().onServerStopped();
    }

    /**
     * This hook does not check handlers and forwards to the core even when none are published.
     */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        ObtaTra.getInstance().onCommandsRebuilt(dispatcher);
    }

    public static void serverTick() {
        // Reading the field once means every call in this hook uses the same handler set, even if
        // the field is cleared partway through.
        Handlers h = handlers;
        if (h == null) {
            return;
        }
        h.bounty.onServerTick();
        // The scoreboard handler counts these ticks itself and redraws only once per configured
        // interval.
        h.scoreboard.onServerTick();
        h.trade.onServerTick();
        h.shop.onServerTick();
        h.lottery.onServerTick();
        h.casino.onServerTick();
    }

    public static void playerLoggedIn(ServerPlayer player) {
        Handlers h = handlers;
        if (h == null) {
            return;
        }
        h.playerDirectory.onPlayerLoggedIn(player);
        h.scoreboard.onPlayerLoggedIn(player);
        h.lottery.onPlayerLoggedIn(player);
    }

    public static void playerLoggedOut(ServerPlayer player) {
        Handlers h = handlers;
        if (h == null) {
            return;
        }
        // This only drops the remembered row count and sends nothing, so the next login sends the
        // objective as a fresh add together with its display slot.
        h.scoreboard.onPlayerLoggedOut(player);
        h.trade.onPlayerLoggedOut(player);
        h.casino.onPlayerLoggedOut(player);
    }

    public static void playerRespawned(ServerPlayer player) {
        Handlers h = handlers;
        if (h != null) {
            h.scoreboard.onPlayerRespawn(player);
        }
    }

    public static void playerChangedDimension(ServerPlayer player) {
        Handlers h = handlers;
        if (h != null) {
            h.scoreboard.onPlayerChangedDimension(player);
        }
    }

    public static void livingDeath(LivingEntity entity, DamageSource source) {
        Handlers h = handlers;
        if (h != null) {
            h.bounty.onLivingDeath(entity, source);
        }
    }

    public static void blockPlaced(Entity entity, Level level, BlockPos pos, BlockState placed) {
        Handlers h = handlers;
        if (h == null) {
            return;
        }
        // Both handlers see every placement; neither result stops the other.
        h.shop.onBlockPlaced(entity, level, pos, placed);
        h.casino.onBlockPlaced(entity, level, pos, placed);
    }

    /**
     * @return {@code true} when the shop or the casino handler took the click.
     */
    public static boolean rightClickBlock(Player player, Level level, BlockPos pos, InteractionHand hand) {
        Handlers h = handlers;
        if (h == null) {
            return false;
        }
        // The || short-circuits, so the casino handler is asked only when the shop handler
        // declines the click.
        return h.shop.onRightClickBlock(player, level, pos, hand)
                || h.casino.onRightClickBlock(player, level, pos, hand);
    }

    /**
     * @return {@code true} when the break handler took the break.
     */
    public static boolean blockBreak(Player player, Level level, BlockPos pos) {
        Handlers h = handlers;
        // Only the shop break handler is consulted, and when no server runs the break is reported
        // as not taken.
        return h != null && h.shopBreak.onBlockBreak(player, level, pos);
    }
}
