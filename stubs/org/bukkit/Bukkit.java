// Stand-in for part of the Paper API (stubs/), not the real one: it also holds the stand-in
// server's state.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.ScoreboardManager;

/** The server: its players, event handlers, boss bars and main scoreboard. */
public final class Bukkit {
    /** Every player who has joined, online or not, by lower-case name. */
    public static final Map<String, Player> players = new LinkedHashMap<>();
    /** Every boss bar created. */
    public static final List<BossBar> bossBars = new ArrayList<>();
    /** Every line the server has printed, for tests to read. */
    public static final List<String> printed = new ArrayList<>();
    private static PluginManager pluginManager;
    private static ScoreboardManager scoreboardManager;

    private Bukkit() {}

    static {
        reset();
    }

    /** Forgets everything: a new, empty server. */
    public static void reset() {
        players.clear();
        bossBars.clear();
        printed.clear();
        pluginManager = new PluginManager();
        scoreboardManager = new ScoreboardManager();
        BukkitRunnable.cancelAll();
    }

    public static void print(final String line) {
        printed.add(line);
        System.out.println(line);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public static Player getPlayer(final UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static Player getPlayerExact(final String name) {
        final Player p = players.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public static BossBar createBossBar(final String title, final BarColor color, final BarStyle style,
                                        final BarFlag... flags) {
        final BossBar bar = new BossBar(title);
        bossBars.add(bar);
        return bar;
    }
}
