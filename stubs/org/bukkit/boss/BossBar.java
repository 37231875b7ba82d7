// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * A class here, unlike Bukkit's interface, keeping only title, progress and players, not colour,
 * style or flags.
 */
public class BossBar {
    private final String title;
    private final List<Player> players = new ArrayList<>();
    private double progress = 1.0;

    public BossBar(final String title) {
        this.title = title;
    }

    public void setProgress(final double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    public double getProgress() {
        return progress;
    }

    public void addPlayer(final Player player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayer(final Player player) {
        players.remove(player);
    }

    public List<Player> getPlayers() {
        return List.copyOf(players);
    }

    public void removeAll() {
        players.clear();
    }

    @Override
    public String toString() {
        return String.format("'%s' %.2f seen by %s", title, progress, players.stream().map(Player::getName).toList());
    }
}
