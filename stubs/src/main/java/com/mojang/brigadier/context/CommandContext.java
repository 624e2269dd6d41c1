// Stand-in for the command library's CommandContext, for running the mod without the game or loader.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.lang.invoke.MethodType;
import java.util.Map;

/** The source, the typed line and the parsed argument values a command runs with. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The parsed value of the named argument; a primitive class stands for its wrapper. */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        Object result = arguments.get(name);
        if (result == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!MethodType.methodType(clazz).wrap().returnType().isInstance(result)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) result;
    }
}
