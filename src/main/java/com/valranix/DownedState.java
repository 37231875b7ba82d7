/*
 * Holds one downed player's bleed-out countdown, a red boss bar shown to that player, and at most
 * one revive or execute channel on them; resetChannel clears only the channel, and dispose
 * detaches the bar from every viewer.
 */
package com.valranix;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * Per-player downed state.
 */
public final class DownedState {

    public enum ChannelType { REVIVE, EXECUTE }

    public final UUID playerId;
    public double bleedOutRemaining;
    public final BossBar bossBar;

    // Active channel (null if none).
    public UUID channelUser;
    public ChannelType channelType;
    public double channelProgress; // progress of the active channel

    public DownedState(Player player, double bleedOutSeconds, String barTitle) {
        this.playerId = player.getUniqueId();
        this.bleedOutRemaining = bleedOutSeconds;
        this.bossBar = Bukkit.createBossBar(barTitle, BarColor.RED, BarStyle.SOLID);
        this.bossBar.setProgress(1.0);
        this.bossBar.addPlayer(player);
    }

    /**
     * A null user and type mark that no channel is active, and progress returns to zero so the
     * next channel starts from nothing.
     */
    public void resetChannel() {
        this.channelUser = null;
        this.channelType = null;
        this.channelProgress = 0.0;
    }

    public void dispose() {
        bossBar.removeAll();
    }
}
