/*
 * Reads the settings section of the config once into final fields and applies a default for each
 * missing key. Keys that name enum values are upper-cased before lookup, and unknown damage causes
 * are dropped. Blocked commands are lower-cased. The world and command lists are copied into
 * unmodifiable sets, so every holder of this object sees one snapshot until a new Settings is
 * built.
 */
package com.valranix;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Values read from the "settings" section of the config. Immutable;
 * ValraNixPlugin#reload() rebuilds it.
 */
public final class Settings {

    public enum ReviverMode { ANYONE, TEAM }
    public enum ExecutorMode { ENEMY, ANYONE, NONE }

    public final double downedHealth;
    public final double revivedHealth;
    public final double bleedOutSeconds;
    public final double reviveSeconds;
    public final double executeSeconds;
    public final double interactRadius;
    public final double movementMultiplier;
    public final double postReviveInvulnerableSeconds;
    public final double bossbarVisibleRadius;

    public final ReviverMode revivers;
    public final ExecutorMode executors;
    public final boolean channelInterruptOnDamage;
    public final boolean allowCrawl;
    public final boolean killOnLogout;
    public final boolean broadcastOnDown;
    public final boolean debug;

    public final Set<EntityDamageEvent.DamageCause> exemptCauses;
    public final Set<String> disabledWorlds;
    public final Set<String> blockedCommands;

    public Settings(ConfigurationSection root) {
        // Every value below is read relative to this nested section, so each key is looked up as
        // settings.<key>.
        ConfigurationSection s = root.getConfigurationSection("settings");

        this.downedHealth = s.getDouble("downed-health", 4.0);
        this.revivedHealth = s.getDouble("revived-health", 6.0);
        this.bleedOutSeconds = s.getDouble("bleed-out-seconds", 60.0);
        this.reviveSeconds = s.getDouble("revive-seconds", 8.0);
        this.executeSeconds = s.getDouble("execute-seconds", 10.0);
        this.interactRadius = s.getDouble("interact-radius", 3.0);
        this.movementMultiplier = s.getDouble("movement-multiplier", 0.15);
        this.postReviveInvulnerableSeconds = s.getDouble("post-revive-invulnerable-seconds", 5.0);
        this.bossbarVisibleRadius = s.getDouble("bossbar-visible-radius", 16.0);

        // Upper-casing lets "team" in config select TEAM. A value that matches no constant makes
        // valueOf throw IllegalArgumentException, unlike the exempt causes below, which skip
        // unknown names.
        this.revivers = ReviverMode.valueOf(s.getString("revivers", "ANYONE").toUpperCase());
        this.executors = ExecutorMode.valueOf(s.getString("executors", "ENEMY").toUpperCase());
        this.channelInterruptOnDamage = s.getBoolean("channel-interrupt-on-damage", true);
        this.allowCrawl = s.getBoolean("allow-crawl", true);
        this.killOnLogout = s.getBoolean("kill-on-logout", true);
        this.broadcastOnDown = s.getBoolean("broadcast-on-down", true);
        this.debug = s.getBoolean("debug", false);

        // This is a mutable EnumSet filled from the string list. For example, entries fall and
        // lava become FALL and LAVA, while an unknown name is left out.
        this.exemptCauses = EnumSet.noneOf(EntityDamageEvent.DamageCause.class);
        for (String c : s.getStringList("exempt-causes")) {
            try {
                this.exemptCauses.add(EntityDamageEvent.DamageCause.valueOf(c.toUpperCase()));
            } catch (IllegalArgumentException ignored) {
                // unknown cause in config, skip silently
            }
        }

        // Set.copyOf returns an unmodifiable set and rejects null elements, and duplicate entries
        // in the list collapse to one.
        this.disabledWorlds = Set.copyOf(s.getStringList("disabled-worlds"));
        // Entries are lower-cased before copying, so "Home" and "home" in config become a single
        // entry.
        this.blockedCommands = Set.copyOf(s.getStringList("blocked-commands").stream()
                .map(String::toLowerCase).toList());
    }
}
