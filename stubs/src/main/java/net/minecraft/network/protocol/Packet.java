// Stand-in for the game's Packet, for running the mod without the game.
package net.minecraft.network.protocol;

/** Marks what a connection can send; the listener type is not used here. */
public interface Packet<T> {
}
