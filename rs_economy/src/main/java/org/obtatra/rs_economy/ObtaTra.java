package org.obtatra.rs_economy;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

/**
 * The mod's core: one instance for the life of the game, holding the managers of the running
 * server.
 *
 * <p>The managers exist only while a server runs. They are built when it starts, primed from the
 * saved data, and dropped when it stops, so every getter returns null in between and callers
 * such as {@link org.obtatra.rs_economy.api.EconomyAPI} treat that as "no economy".</p>
 */
public class ObtaTra {

    /**
     * Null until init runs.
     */
    private static ObtaTra instance;

    private final Path configDir;

    private EconomyData economyData;
    private BalanceManager balanceManager;
    private PlayerDirectory playerDirectory;
    private BountyManager bountyManager;
    private ScoreboardManager scoreboardManager;
    private TradeManager tradeManager;
    private ShopManager shopManager;
    private CasinoManager casinoManager;
    private CoinflipManager coinflipManager;
    private LotteryManager lotteryManager;
    /** Also the sign that a server runs: commands are only registered while it exists. */
    private CommandManager commandManager;

    private ObtaTra(Path configDir) {
        this.configDir = configDir;
    }

    /** Creates the instance at mod initialisation and puts the bundled locale files in place. */
    public static void init(Path configDir) {
        instance = new ObtaTra(configDir);
        // Locale files are put in place at mod start, before any server reads them in
        // onServerStarting.
        Localization.extractDefaultLocales();
    }

    public static ObtaTra getInstance() {
        return instance;
    }

    /** Builds every manager for the starting server and registers the commands on it. */
    public void onServerStarting(MinecraftServer server) {
        // Read fresh, so locale files edited while no server ran take effect.
        Localization.init();
        economyData = new EconomyData(configDir.resolve("rs_economy").resolve("economy_data.json"));
        // Loaded before any manager is built, because several of them copy their state from the
        // saved data in their constructors.
        economyData.load();
        BalanceManager.loadCurrency();

        balanceManager = new BalanceManager(economyData);
        RewardManager rewardManager = new RewardManager(balanceManager, economyData);
        playerDirectory = new PlayerDirectory(economyData);
        playerDirectory.loadNames(economyData.getPlayerNames());
        // The reward, leaderboard and bounty list managers are kept only in locals and reach the
        // rest through the command and scoreboard managers.
        LeaderboardManager leaderboardManager = new LeaderboardManager(balanceManager, playerDirectory, server);
        bountyManager = new BountyManager(balanceManager, economyData, server);
        bountyManager.loadBounties(economyData.getBounties(), economyData.getBountyExpiries());
        BountyListManager bountyListManager = new BountyListManager(bountyManager, playerDirectory, server);
        // Built before the scoreboard manager, which takes it as an argument; on a fresh save its
        // constructor also schedules and saves the first draw.
        lotteryManager = new LotteryManager(balanceManager, economyData, playerDirectory, server);
        coinflipManager = new CoinflipManager(balanceManager, server);
        scoreboardManager = new ScoreboardManager(balanceManager, rewardManager, leaderboardManager,
                bountyManager, lotteryManager, economyData, server);
        scoreboardManager.loadVisibility(economyData.getScoreboardVisibility());
        tradeManager = new TradeManager(balanceManager, server);
        shopManager = new ShopManager(balanceManager, economyData, playerDirectory, server);
        shopManager.loadShops(economyData.getShops());
        casinoManager = new CasinoManager(balanceManager, economyData, playerDirectory, server);
        casinoManager.loadMachines(economyData.getCasinoSigns());

        // Built last, because it takes the other managers and its presence tells onCommandsRebuilt
        // that everything exists.
        commandManager = new CommandManager(balanceManager, rewardManager, leaderboardManager, bountyManager,
                bountyListManager, scoreboardManager, tradeManager, playerDirectory, shopManager, lotteryManager,
                casinoManager, coinflipManager);
        // The loader's command registration fires before the server has started, when no manager
        // exists yet, so the commands are put on the server's own dispatcher here.
        commandManager.registerCommands(server.getCommands().getDispatcher());
    }

    /**
     * Registers the commands on a rebuilt command tree (e.g. after a data pack reload). Before the
     * server has started there is nothing to register with; onServerStarting covers that case.
     */
    public void onCommandsRebuilt(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The field is read once, so a stop running in between cannot null it between the check
        // and the call.
        CommandManager commands = commandManager;
        if (commands != null) {
            commands.registerCommands(dispatcher);
        }
    }

    /** Writes the saved data one last time while the managers are still there. */
    public void onServerStopping() {
        // Null when no server was ever started, or after onServerStopped.
        if (economyData != null) {
            economyData.save();
        }
    }

    /** Drops the managers, so nothing keeps working on a server that is gone. */
    public void onServerStopped() {
        // Cleared first, so a command rebuild during the teardown registers nothing.
        commandManager = null;
        economyData = null;
        balanceManager = null;
        playerDirectory = null;
        bountyManager = null;
        scoreboardManager = null;
        tradeManager = null;
        shopManager = null;
        casinoManager = null;
        coinflipManager = null;
        lotteryManager = null;
    }

    /** /rs:economy reload: re-reads the locale files and the currency name. */
    public void reload() {
        // Leaves the managers and the saved data alone; only locale texts and the currency name
        // change.
        Localization.init();
        BalanceManager.loadCurrency();
    }

    public BalanceManager getBalanceManager() {
        return balanceManager;
    }

    public BountyManager getBountyManager() {
        return bountyManager;
    }

    public PlayerDirectory getPlayerDirectory() {
        return playerDirectory;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public TradeManager getTradeManager() {
        return tradeManager;
    }

    public ShopManager getShopManager() {
        return shopManager;
    }

    public CasinoManager getCasinoManager() {
        return casinoManager;
    }

    public CoinflipManager getCoinflipManager() {
        return coinflipManager;
    }

    public LotteryManager getLotteryManager() {
        return lotteryManager;
    }
}
