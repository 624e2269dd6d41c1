// Stand-in for the game's NumberFormat, for running the mod without the game.
package net.minecraft.network.chat.numbers;

/** How a client shows a score's number. */
public interface NumberFormat {
}
