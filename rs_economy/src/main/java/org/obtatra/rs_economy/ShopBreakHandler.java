package org.obtatra.rs_economy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Forwards block breaks to the shop and casino managers, which guard their signs and containers.
 */
public class ShopBreakHandler {

    private final ShopManager shopManager;
    private final CasinoManager casinoManager;

    public ShopBreakHandler(ShopManager shopManager, CasinoManager casinoManager) {
        this.shopManager = shopManager;
        this.casinoManager = casinoManager;
    }

    /**
     * @return {@code true} when the break is refused
     */
    public boolean onBlockBreak(Player player, Level level, BlockPos pos) {
        // Client-side breaks are never refused here, so the client does not hold back a block the
        // server will decide on.
        if (!(level instanceof ServerLevel serverLevel)) return false;
        // Short-circuit: once the shop refuses, the block stays, so the casino must not forget
        // its machines on it.
        return shopManager.handleBreak(player, serverLevel, pos)
                || casinoManager.handleBreak(player, serverLevel, pos);
    }
}
