package org.obtatra.rs_economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Every player's balance, keyed by UUID. A player never seen has a balance of 0.
 *
 * <p>Each change is handed to the saved data at once.</p>
 */
public class BalanceManager {

    /**
     * The currency name shown after every amount. Static, because messages everywhere read it;
     * set from the config by {@link #loadCurrency()}.
     */
    public static String CURRENCY;

    private final Map<UUID, Double> balances;
    private final EconomyData economyData;

    public BalanceManager(EconomyData economyData) {
        this.economyData = economyData;
        // The map is copied from the saved data here; after that, setBalance is the only method
        // that writes a balance, and it writes both this map and the saved data.
        this.balances = new HashMap<>(economyData.getBalances());
    }

    /** Re-reads the currency name, e.g. after /rs:economy rename or a reload. */
    public static void loadCurrency() {
        CURRENCY = ModConfigs.CURRENCY.get();
    }

    public double getBalance(UUID player) {
        // A player with no entry reads as 0 and is not added to the map by reading.
        return balances.getOrDefault(player, 0.0);
    }

    public void addBalance(UUID player, double amount) {
        // Unlike subtractBalance, this checks nothing; whatever sum comes out is stored.
        setBalance(player, getBalance(player) + amount);
    }

    /**
     * Takes money off a balance.
     *
     * @return {@code false}, with nothing taken, when the balance is short
     */
    public boolean subtractBalance(UUID player, double amount) {
        double balance = getBalance(player);
        // Written this way round so a NaN amount is refused too.
        if (!(balance >= amount)) {
            return false;
        }
        setBalance(player, balance - amount);
        return true;
    }

    public void setBalance(UUID player, double amount) {
        // The in-memory value and the saved value are set to the same amount on every call.
        balances.put(player, amount);
        economyData.setBalance(player, amount);
    }

    /** A copy of every balance, so callers can iterate while payments go on. */
    public Map<UUID, Double> getBalances() {
        return new HashMap<>(balances);
    }
}
