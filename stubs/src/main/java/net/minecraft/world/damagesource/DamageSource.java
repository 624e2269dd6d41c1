// Stand-in for the game's DamageSource, for running the mod without the game.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What caused damage; only the attacker is kept. */
public class DamageSource {
    private final Entity attacker;

    /** Stand-in constructor; {@code attacker} may be null (falls, lava and the like). */
    public DamageSource(Entity attacker) {
        this.attacker = attacker;
    }

    public Entity getEntity() {
        return attacker;
    }
}
