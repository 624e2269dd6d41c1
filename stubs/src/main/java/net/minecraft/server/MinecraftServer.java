// Stand-in for the game's MinecraftServer, for running the mod without the game or loader.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserNameToIdResolver;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The server: its players, levels and commands. Beyond the game's API it has the host side the
 * harness drives: lifecycle, ticking, and the actions a player's client would cause, each firing
 * the events the game fires for it.
 */
public class MinecraftServer {
    private static final int TICK_MILLIS = 50;

    /** Stub-only: every line of output to the console, in order. */
    public final List<String> console = new CopyOnWriteArrayList<>();

    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Services services = new Services(new UserNameToIdResolver());
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer() {
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public Services services() {
        return services;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    // ---- host side (stub-only) --------------------------------------------

    /** Builds the command tree, then reports the server as started. */
    public void start() {
        CommandDispatcher<CommandSourceStack> dispatcher = commands.getDispatcher();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() { }, Commands.CommandSelection.DEDICATED);
        // Unlike the game, SERVER_STARTING never fires before this, so its listeners are never
        // called.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One server tick. */
    public void tick() {
        // Only the end-of-tick event fires; START_SERVER_TICK never does, unlike the game.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Ticks 20 times a second, in real time, for the given time. */
    public void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            tick();
            Thread.sleep(TICK_MILLIS);
        }
    }

    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** A player with the offline-mode UUID of the name joins in the overworld. */
    public ServerPlayer join(String name, String language) {
        ServerPlayer player = new ServerPlayer(overworld(), ServerPlayer.offlineUUID(name), name, new ClientInformation(language));
        player.connection = new ServerGamePacketListenerImpl(player);
        services.nameToIdCache().add(new NameAndId(player.getUUID(), name));
        playerList.add(player);
        // Only JOIN fires; the game fires INIT on the same connection before it.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.connection::send, this);
        return player;
    }

    /** The player disconnects; listeners still find it in the player list. */
    public void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
        playerList.remove(player);
    }

    /** Runs a typed command line for the player, or for the console when player is null. */
    public int command(ServerPlayer player, String line) {
        return commands.runCommand(source(player), line);
    }

    /** The completions the client would offer at the end of the partial line. */
    public List<String> suggest(ServerPlayer player, String partialLine) {
        String line = partialLine.startsWith("/") ? partialLine.substring(1) : partialLine;
        CommandDispatcher<CommandSourceStack> dispatcher = commands.getDispatcher();
        return dispatcher.getCompletionSuggestions(dispatcher.parse(line, source(player))).join()
                .getList().stream().map(Suggestion::getText).toList();
    }

    private CommandSourceStack source(ServerPlayer player) {
        return player == null ? new CommandSourceStack(this) : new CommandSourceStack(this, player);
    }

    /**
     * A right-click on the block. Listeners decide first; when all pass, the block's own use
     * runs: a sign opens its editor, a container opens.
     */
    public InteractionResult use(ServerPlayer player, BlockPos pos, InteractionHand hand) {
        Level level = player.level();
        // The hit always names the top face, whatever side the player clicked.
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, new BlockHitResult(pos, Direction.UP, false));
        if (result != InteractionResult.PASS) return result;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof SignBlockEntity sign) {
            // As in the game, a waxed sign or one somebody else is editing stays closed.
            UUID editor = sign.getPlayerWhoMayEdit();
            boolean otherEditing = editor != null && !editor.equals(player.getUUID()) && playerList.getPlayer(editor) != null;
            if (!sign.isWaxed() && !otherEditing && !player.isSpectator()) openSignEditor(player, sign);
            return InteractionResult.SUCCESS;
        }
        if (blockEntity instanceof Container) {
            // Only printed; unlike the game, no menu opens.
            System.out.println("[" + name(player) + "] opens " + level.getBlockState(pos).getBlock() + " at " + pos);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** Places the block item in the main hand at the position, against the clicked face. */
    public InteractionResult place(ServerPlayer player, BlockPos pos, Direction clickedFace) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof BlockItem item)) return InteractionResult.PASS;
        InteractionResult result = item.place(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, stack, pos, clickedFace));
        // The game opens the editor of a freshly placed sign for the player who placed it.
        if (result.consumesAction() && player.level().getBlockEntity(pos) instanceof SignBlockEntity sign) {
            openSignEditor(player, sign);
        }
        return result;
    }

    private static void openSignEditor(ServerPlayer player, SignBlockEntity sign) {
        sign.setAllowedPlayerEditor(player.getUUID());
        // Always the front text; the game opens the side the player is facing.
        player.openTextEdit(sign, true);
    }

    /**
     * The client's sign-edit packet: accepted only from the player allowed to edit the unwaxed
     * sign. Sets the front text (formatting codes stripped, as the game does) and ends the edit.
     */
    public boolean write(ServerPlayer player, BlockPos pos, String[] lines) {
        if (!(player.level().getBlockEntity(pos) instanceof SignBlockEntity sign)) return false;
        if (sign.isWaxed() || !player.getUUID().equals(sign.getPlayerWhoMayEdit())) return false;
        SignText text = sign.getFrontText();
        for (int i = 0; i < 4; i++) {
            String line = i < lines.length && lines[i] != null ? lines[i] : "";
            text = text.setMessage(i, Component.literal(line.replaceAll("(?i)§[0-9a-fk-or]", "")));
        }
        sign.setText(text, true);
        sign.setAllowedPlayerEditor(null);
        return true;
    }

    /** The player breaks the block, unless a listener refuses. */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, level.getBlockEntity(pos))) {
            System.out.println("[" + name(player) + "] cannot break " + pos);
            return false;
        }
        // Unlike the game, the AFTER and CANCELED break events never fire.
        return level.removeBlock(pos, false);
    }

    /** The victim dies, killed by the other player or (null) by something else. */
    public void kill(ServerPlayer victim, ServerPlayer killer) {
        // ALLOW_DEATH never fires before this, unlike the game.
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(victim, new DamageSource(killer));
    }

    /**
     * The dead player respawns in the overworld as a new object with the same UUID, inventory and
     * connection; the old object is discarded.
     */
    public ServerPlayer respawn(ServerPlayer oldPlayer) {
        ServerPlayer newPlayer = new ServerPlayer(overworld(), oldPlayer.getUUID(), name(oldPlayer), oldPlayer.clientInformation());
        for (int slot = 0; slot < oldPlayer.getInventory().getContainerSize(); slot++) {
            // Stacks carry over regardless of keepInventory; after a death the game keeps them
            // only when that rule is on.
            newPlayer.getInventory().setItem(slot, oldPlayer.getInventory().getItem(slot));
        }
        newPlayer.getInventory().setSelectedSlot(oldPlayer.getInventory().getSelectedSlot());
        for (int level = 4; level > 0; level--) {
            if (oldPlayer.hasPermissions(level)) {
                newPlayer.setPermissionLevel(level);
                break;
            }
        }
        newPlayer.connection = oldPlayer.connection;
        newPlayer.connection.player = newPlayer;
        playerList.replace(oldPlayer, newPlayer);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, newPlayer, false);
        return newPlayer;
    }

    /** Moves the player (the same object) to another dimension. */
    public void changeDimension(ServerPlayer player, ResourceKey<Level> dimension) {
        ServerLevel origin = player.serverLevel();
        ServerLevel destination = getLevel(dimension);
        player.setLevel(destination);
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(player, origin, destination);
    }

    private static String name(ServerPlayer player) {
        return player.getName().getString();
    }
}
