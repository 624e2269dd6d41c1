package org.obtatra.rs_economy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Death and tick handlers the {@link BountyManager} needs, called by {@link ServerEvents}. */
public class BountyEventHandler {

    private final BountyManager bountyManager;

    public BountyEventHandler(BountyManager bountyManager) {
        this.bountyManager = bountyManager;
    }

    /** Claim pooled bounties from any player killed by another player. */
    public void onLivingDeath(LivingEntity entity, DamageSource source) {
        // Only player deaths can carry a bounty; mobs and other living entities are ignored here.
        if (!(entity instanceof ServerPlayer victim)) return;
        Entity attacker = source.getEntity();
        // Environmental deaths or kills by non-player entities have no claimant, so the bounty
        // stays on the victim.
        if (!(attacker instanceof ServerPlayer killer)) return;
        // A self-inflicted death must not let a target collect the pool placed on themselves.
        if (killer.getUUID().equals(victim.getUUID())) return;
        bountyManager.onPlayerKilled(victim, killer);
    }

    /**
     * Purge expired bounties on each server tick. The manager throttles its own
     * purging to once a second; this makes sure an expired bounty is cleaned up
     * (and refunded) even if nothing reads it for a while.
     */
    public void onServerTick() {
        // Called every tick, but the manager returns early unless a second has passed since the
        // last purge.
        bountyManager.purgeExpiredThrottled();
    }
}
