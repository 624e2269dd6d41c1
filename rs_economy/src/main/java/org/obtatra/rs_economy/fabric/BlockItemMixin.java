package org.obtatra.rs_economy.fabric;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;

import org.obtatra.rs_economy.ServerEvents;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports placed blocks to {@link ServerEvents#blockPlaced}, since Fabric has no block-place
 * event. Every block placed from an item goes through {@code BlockItem.place}.
 */
@Mixin(BlockItem.class)
public class BlockItemMixin {

    /**
     * Injected at RETURN, so the block is already in the level when its state is read back below.
     */
    @Inject(method = "place", at = @At("RETURN"))
    private void rs_economy$afterPlace(BlockPlaceContext context, CallbackInfoReturnable<InteractionResult> cir) {
        // Only a placement that went through has a block to report.
        if (!cir.getReturnValue().consumesAction()) return;
        Level level = context.getLevel();
        // The client also runs place to predict the result. Only the server-side call is reported.
        if (level.isClientSide()) return;
        BlockPos pos = context.getClickedPos();
        // The state is read back from the level, as the block may have settled into another
        // shape than the item's default, e.g. a wall sign facing the player.
        ServerEvents.blockPlaced(context.getPlayer(), level, pos, level.getBlockState(pos));
    }
}
