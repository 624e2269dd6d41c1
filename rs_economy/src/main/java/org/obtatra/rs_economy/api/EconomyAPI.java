/*
 * Static entry points that reach the balance and bounty managers through the ObtaTra singleton,
 * looking up the instance and its manager again on every call. When either one is null, reads
 * return 0.0, subtraction returns false and addition does nothing, so callers get neutral results
 * instead of exceptions.
 */
package org.obtatra.rs_economy.api;

import java.util.UUID;

import org.obtatra.rs_economy.BalanceManager;
import org.obtatra.rs_economy.BountyManager;
import org.obtatra.rs_economy.ObtaTra;

public class EconomyAPI {
    public static double getBalance(UUID playerId) {
        ObtaTra instance = ObtaTra.getInstance();
        if (instance == null) return 0.0;
        BalanceManager bm = instance.getBalanceManager();
        return bm != null ? bm.getBalance(playerId) : 0.0;
    }

    public static void addBalance(UUID playerId, double amount) {
        ObtaTra instance = ObtaTra.getInstance();
        if (instance == null) return;
        BalanceManager bm = instance.getBalanceManager();
        if (bm != null) bm.addBalance(playerId, amount);
    }

    public static boolean subtractBalance(UUID playerId, double amount) {
        ObtaTra instance = ObtaTra.getInstance();
        if (instance == null) return false;
        BalanceManager bm = instance.getBalanceManager();
        // False covers both a missing manager and a subtraction the manager refused, so callers
        // cannot tell the two apart.
        return bm != null && bm.subtractBalance(playerId, amount);
    }

    public static double getBounty(UUID playerId) {
        ObtaTra instance = ObtaTra.getInstance();
        if (instance == null) return 0.0;
        BountyManager bm = instance.getBountyManager();
        return bm != null ? bm.getTotalBounty(playerId) : 0.0;
    }
}
