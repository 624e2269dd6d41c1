// Stand-in for the command library's ParsedCommandNode, for running the mod without the game or loader.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node the line went through, with the characters [start, end) it read. */
public record ParsedCommandNode<S>(CommandNode<S> node, int start, int end) {
}
