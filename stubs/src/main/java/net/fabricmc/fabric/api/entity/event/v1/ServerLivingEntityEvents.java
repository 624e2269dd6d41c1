// Stand-in for the loader API's ServerLivingEntityEvents, for running the mod without the game or loader.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {

    private ServerLivingEntityEvents() {
    }

    /** A living entity (players included) has died. */
    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class, listeners -> (entity, damageSource) -> {
        for (AfterDeath listener : listeners) listener.afterDeath(entity, damageSource);
    });

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }
}
