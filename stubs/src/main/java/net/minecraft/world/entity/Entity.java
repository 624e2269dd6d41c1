// Stand-in for the game's Entity, for running the mod without the game.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Something in a level. Its position is a block position (0 64 0 unless moved), and what it looks
 * at is set directly with {@link #lookAt} instead of coming from a view direction.
 */
public abstract class Entity {
    private final UUID uuid;
    private final String name;
    private Level level;
    private BlockPos position = new BlockPos(0, 64, 0);
    private BlockPos lookTarget;
    private boolean shiftKeyDown;

    /** Stand-in constructor. */
    protected Entity(Level level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Level level() {
        return level;
    }

    /** Stand-in setter: moves the entity to another level (a dimension change). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos blockPosition() {
        return position;
    }

    /** Stand-in setter: moves the entity within its level. */
    public void setPos(BlockPos position) {
        this.position = position;
    }

    /** Stand-in setter: the block the entity looks at, or null for none. */
    public void lookAt(BlockPos target) {
        this.lookTarget = target;
    }

    /**
     * The looked-at block when its centre is within {@code range} of the centre of the entity's
     * block, hit on the face turned towards the entity; otherwise a miss.
     */
    public HitResult pick(double range, float partialTicks, boolean fluids) {
        // This miss carries the entity's own block; the game's miss lies at the end of the view
        // ray.
        if (lookTarget == null) return new BlockHitResult(position, Direction.UP, true);
        int dx = position.getX() - lookTarget.getX();
        int dy = position.getY() - lookTarget.getY();
        int dz = position.getZ() - lookTarget.getZ();
        if (Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz) > range) {
            return new BlockHitResult(lookTarget, Direction.UP, true);
        }
        return new BlockHitResult(lookTarget, faceTowards(dx, dy, dz), false);
    }

    /** The face of a block pointing along the largest part of the offset (up when there is none). */
    private static Direction faceTowards(int dx, int dy, int dz) {
        if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) >= Math.abs(dz)) return dx > 0 ? Direction.EAST : Direction.WEST;
        if (Math.abs(dz) > Math.abs(dy)) return dz > 0 ? Direction.SOUTH : Direction.NORTH;
        return dy < 0 ? Direction.DOWN : Direction.UP;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        // The stand-in has no game modes, so nobody is a spectator.
        return false;
    }

    /** Only players see messages; other entities drop them. */
    public void sendSystemMessage(Component message) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + " at " + position + "]";
    }
}
