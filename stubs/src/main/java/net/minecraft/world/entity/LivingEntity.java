// Stand-in for the game's LivingEntity, for running the mod without the game.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** An entity that can die. */
public abstract class LivingEntity extends Entity {
    /** Stand-in constructor. */
    protected LivingEntity(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }
}
