// Stand-in for the command library's CommandContextBuilder, for running the mod without the game or loader.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Collects nodes and argument values while a line is parsed; copied per branch tried. */
public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContextBuilder(S source) {
        this.source = source;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        return copy;
    }

    public S getSource() {
        return source;
    }

    /**
     * Takes the bare value, where the library's builder takes a ParsedArgument that holds the
     * value with its range.
     */
    public CommandContextBuilder<S> withArgument(String name, Object value) {
        arguments.put(name, value);
        return this;
    }

    public CommandContextBuilder<S> withNode(CommandNode<S> node, int start, int end) {
        nodes.add(new ParsedCommandNode<>(node, start, end));
        return this;
    }

    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    /**
     * The context gets no nodes, range or child context, unlike the library's build, which passes
     * these on.
     */
    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, Map.copyOf(arguments), command);
    }
}
