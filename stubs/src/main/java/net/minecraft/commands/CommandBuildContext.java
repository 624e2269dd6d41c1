// Stand-in for the game's CommandBuildContext, for running the mod without the game or loader.
package net.minecraft.commands;

/** Registry access handed to command registration; the mod does not use it. */
public interface CommandBuildContext {
}
