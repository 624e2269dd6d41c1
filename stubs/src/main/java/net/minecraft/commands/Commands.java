// Stand-in for the game's Commands, for running the mod without the game or loader.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.function.Predicate;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

/** The server's command dispatcher and the helpers commands are built with. */
public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final int LEVEL_GAMEMASTERS = 2;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a typed line; what goes wrong is told to the source as a failure. */
    public void performPrefixedCommand(CommandSourceStack source, String line) {
        runCommand(source, line);
    }

    /**
     * Stub-only: {@link #performPrefixedCommand} returning the command's result, 0 when it
     * failed to parse or threw.
     */
    public int runCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(dispatcher.parse(command, source));
        } catch (CommandSyntaxException e) {
            // Only the raw message is sent; the game also shows the end of the typed line, marked
            // where parsing stopped.
            source.sendFailure(Component.literal(e.getRawMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            String message = e.getMessage();
            source.sendFailure(Component.literal(message != null ? message : "An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }

    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }
}
