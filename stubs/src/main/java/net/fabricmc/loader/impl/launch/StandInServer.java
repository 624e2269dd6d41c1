// Stand-in for the loader's server launcher, for running the mod without the game or loader.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

/**
 * Boots a server with every mod on the class path, as the loader would, and as a program plays
 * player and console actions read from standard input against it.
 */
public final class StandInServer {

    private StandInServer() {
    }

    /**
     * Boots in the run folder named on the command line ({@code run} by default), then performs one
     * action per line of standard input until {@code stop} or the end of input, and stops the
     * server. Blank lines and {@code #} comments are skipped; each action is echoed before its
     * output. A line that cannot be read, or whose action fails, is reported and the session goes on.
     */
    public static void main(String[] args) throws IOException {
        MinecraftServer server = boot(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String action = line.strip();
            if (action.isEmpty() || action.startsWith("#")) continue;
            System.out.println("> " + action);
            if (action.equals("stop")) break;
            try {
                perform(server, action, line.stripLeading());
            } catch (Unreadable e) {
                System.out.println("! cannot read: " + e.getMessage());
            } catch (InterruptedException e) {
                break;
            } catch (RuntimeException e) {
                System.out.println("! failed: " + e);
                e.printStackTrace();
            }
        }
        server.stop();
        // Threads a mod started must not keep the process alive once the server has stopped.
        System.out.flush();
        System.exit(0);
    }

    /** A line naming an unknown action, player, item or place, or with a malformed word. */
    private static final class Unreadable extends RuntimeException {
        Unreadable(String reason) {
            super(reason);
        }
    }

    /** One action; {@code raw} is the line with its trailing spaces, which a partial command keeps. */
    private static void perform(MinecraftServer server, String action, String raw) throws InterruptedException {
        String[] w = action.split("\\s+");
        if (w.length > 1 && w[1].startsWith("/")) {
            server.command(sender(server, w[0]), action.substring(w[0].length()).strip());
            return;
        }
        switch (w[0]) {
            case "join" -> {
                words(w, 2, 3, "join NAME [LANG]");
                if (server.getPlayerList().getPlayerByName(w[1]) != null) throw new Unreadable(w[1] + " is already online");
                server.join(w[1], w.length > 2 ? w[2].toLowerCase(Locale.ROOT) : "en_us");
            }
            case "leave" -> {
                words(w, 2, 2, "leave NAME");
                server.leave(player(server, w[1]));
            }
            case "op" -> {
                words(w, 2, 2, "op NAME");
                player(server, w[1]).setPermissionLevel(4);
            }
            case "suggest" -> {
                words(w, 3, Integer.MAX_VALUE, "suggest NAME /PARTIAL");
                String partial = raw.substring(w[0].length()).stripLeading().substring(w[1].length()).stripLeading();
                List<String> suggestions = server.suggest(sender(server, w[1]), partial);
                System.out.println("[" + w[1] + " suggestions] " + (suggestions.isEmpty() ? "(none)" : String.join(", ", suggestions)));
            }
            case "give" -> {
                words(w, 4, 4, "give NAME ITEM COUNT");
                ServerPlayer player = player(server, w[1]);
                int count = number(w[3]);
                if (count < 1) throw new Unreadable("not a positive count: " + w[3]);
                give(player, new ItemStack(item(w[2]), count));
            }
            case "chest" -> {
                // Set as the block itself; the chest joins a neighbour as when a player places it.
                words(w, 4, 5, "chest X Y Z [FACING]");
                Direction facing = w.length > 4 ? side(w[4]) : Direction.NORTH;
                server.overworld().setBlock(pos(w, 1), Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), 3);
            }
            case "sign" -> {
                words(w, 5, 6, "sign NAME X Y Z [FACING]");
                ServerPlayer player = player(server, w[1]);
                BlockPos pos = pos(w, 2);
                Direction face = w.length > 5 ? side(w[5]) : Direction.UP;
                if (!(player.getMainHandItem().getItem() instanceof SignItem)) {
                    // The sign goes into the hand; what was held there moves to the rest of the inventory.
                    ItemStack held = player.getMainHandItem();
                    player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(Items.OAK_SIGN));
                    if (!held.isEmpty() && !player.getInventory().add(held)) player.drop(held, false);
                }
                if (!server.place(player, pos, face).consumesAction()) System.out.println("[" + w[1] + "] cannot place a sign at " + pos);
            }
            case "write" -> {
                String[] v = action.split("\\s+", 6);
                words(v, 5, 6, "write NAME X Y Z A|B|C|D");
                String[] lines = v.length > 5 ? v[5].split("\\|", -1) : new String[0];
                if (lines.length > 4) throw new Unreadable("a sign has four lines, not " + lines.length);
                BlockPos pos = pos(v, 2);
                if (!server.write(player(server, v[1]), pos, lines)) System.out.println("[sign " + pos + "] edit refused");
            }
            case "use" -> {
                words(w, 5, 7, "use NAME X Y Z [sneak] [offhand]");
                ServerPlayer player = player(server, w[1]);
                List<String> flags = Arrays.asList(w).subList(5, w.length);
                for (String flag : flags) {
                    if (!flag.equals("sneak") && !flag.equals("offhand")) throw new Unreadable("neither sneak nor offhand: " + flag);
                }
                player.setShiftKeyDown(flags.contains("sneak"));
                try {
                    server.use(player, pos(w, 2), flags.contains("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
                } finally {
                    player.setShiftKeyDown(false);
                }
            }
            case "look" -> {
                words(w, 5, 5, "look NAME X Y Z");
                ServerPlayer player = player(server, w[1]);
                BlockPos pos = pos(w, 2);
                player.lookAt(pos);
                // Nobody walks here, so a player out of reach steps onto the block above it.
                if (player.pick(player.blockInteractionRange(), 0, false).getType() == HitResult.Type.MISS) {
                    player.setPos(pos.above());
                    System.out.println("[" + w[1] + "] moves to " + pos.above());
                }
            }
            case "break" -> {
                words(w, 5, 5, "break NAME X Y Z");
                server.breakBlock(player(server, w[1]), pos(w, 2));
            }
            case "kill" -> {
                words(w, 2, 3, "kill VICTIM [KILLER]");
                server.kill(player(server, w[1]), w.length > 2 ? player(server, w[2]) : null);
            }
            case "respawn" -> {
                words(w, 2, 2, "respawn NAME");
                server.respawn(player(server, w[1]));
            }
            case "dimension" -> {
                words(w, 3, 3, "dimension NAME DIM");
                server.changeDimension(player(server, w[1]), level(server, w[2]).dimension());
            }
            case "wait" -> {
                words(w, 2, 2, "wait MS");
                int millis = number(w[1]);
                if (millis < 0) throw new Unreadable("not a time: " + w[1]);
                server.runFor(millis);
            }
            case "show" -> {
                words(w, 4, 4, "show X Y Z");
                show(server.overworld(), pos(w, 1));
            }
            case "inv" -> {
                words(w, 2, 2, "inv NAME");
                System.out.println("[" + w[1] + " inventory] " + contents(player(server, w[1]).getInventory(), true));
            }
            default -> throw new Unreadable("unknown action " + w[0]);
        }
    }

    /** A sign's four lines, or the stacks in a container (both halves of a double chest). */
    private static void show(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
            System.out.println("[sign " + pos + "] " + sign.getFrontText());
            return;
        }
        BlockState state = level.getBlockState(pos);
        Container container = state.getBlock() instanceof ChestBlock chest
                ? ChestBlock.getContainer(chest, state, level, pos, false)
                : level.getBlockEntity(pos) instanceof Container plain ? plain : null;
        if (container == null) throw new Unreadable("no sign or container at " + pos);
        String block = state.getBlock().toString();
        System.out.println("[" + block.substring(block.indexOf(':') + 1) + " " + pos + "] " + contents(container, false));
    }

    /** The non-empty stacks, with their slot numbers when asked, or {@code empty}. */
    private static String contents(Container container, boolean slots) {
        List<String> stacks = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (!stack.isEmpty()) stacks.add(slots ? slot + ": " + stack : stack.toString());
        }
        return stacks.isEmpty() ? "empty" : String.join(", ", stacks);
    }

    /** Into the inventory as the give command would, the first stack into the selected slot when it is free. */
    private static void give(ServerPlayer player, ItemStack stack) {
        Inventory inventory = player.getInventory();
        if (inventory.getSelectedItem().isEmpty()) inventory.setItem(inventory.getSelectedSlot(), stack.split(stack.getMaxStackSize()));
        if (!stack.isEmpty() && !inventory.add(stack)) player.drop(stack, false);
    }

    private static void words(String[] words, int min, int max, String usage) {
        if (words.length < min || words.length > max) throw new Unreadable("expected " + usage);
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new Unreadable("no player " + name + " online");
        return player;
    }

    /** The player of that name, or null (the console) for {@code console}. */
    private static ServerPlayer sender(MinecraftServer server, String name) {
        return name.equals("console") ? null : player(server, name);
    }

    private static int number(String word) {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new Unreadable("not a number: " + word);
        }
    }

    private static BlockPos pos(String[] words, int first) {
        return new BlockPos(number(words[first]), number(words[first + 1]), number(words[first + 2]));
    }

    /** A horizontal direction by name. */
    private static Direction side(String name) {
        Direction direction = Direction.byName(name.toLowerCase(Locale.ROOT));
        if (direction == null || direction.getStepY() != 0) throw new Unreadable("not a side: " + name);
        return direction;
    }

    /** An item id, {@code minecraft:} when it names no namespace. */
    private static Item item(String name) {
        ResourceLocation id = ResourceLocation.tryParse(name.toLowerCase(Locale.ROOT));
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null || item == Items.AIR) throw new Unreadable("unknown item " + name);
        return item;
    }

    /** A dimension by id, {@code minecraft:} when it names no namespace. */
    private static ServerLevel level(MinecraftServer server, String name) {
        ResourceLocation id = ResourceLocation.tryParse(name.toLowerCase(Locale.ROOT));
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().equals(id)) return level;
        }
        throw new Unreadable("unknown dimension " + name);
    }

    /**
     * Points the config dir to {@code <runDir>/config}, forgets the listeners of any earlier boot,
     * runs the {@code main} entry points of every {@code fabric.mod.json} on the class path, then
     * creates and starts the server.
     */
    public static MinecraftServer boot(Path runDir) {
        Path configDir = runDir.toAbsolutePath().resolve("config");
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create " + configDir, e);
        }
        FabricLoader.getInstance().setConfigDir(configDir);
        Event.clearAllListeners();
        ClassLoader loader = StandInServer.class.getClassLoader();
        try {
            Enumeration<URL> mods = loader.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                // Only main entry points run, while the loader also runs server entry points on a
                // dedicated server.
                for (String entrypoint : mainEntrypoints(mods.nextElement())) {
                    ModInitializer initializer = (ModInitializer) Class.forName(entrypoint, true, loader).getDeclaredConstructor().newInstance();
                    initializer.onInitialize();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the mod metadata", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a mod entry point", e);
        }
        MinecraftServer server = new MinecraftServer();
        server.start();
        return server;
    }

    /** The class names under {@code entrypoints.main}, given as strings or as {@code {"value": ...}}. */
    private static List<String> mainEntrypoints(URL metadata) throws IOException {
        try (Reader reader = new InputStreamReader(metadata.openStream(), StandardCharsets.UTF_8)) {
            JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("main")) return List.of();
            List<String> names = new ArrayList<>();
            for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
                // The adapter key is ignored and a no-argument class is assumed, while the loader
                // also accepts Class::member references.
                names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
            return names;
        }
    }
}
