/*
 * Keeps the record of which players are downed and drives every transition into and out of that
 * state: entering on a lethal hit, reviving, bleeding out, being executed, and restoring after a
 * rejoin or restart. Each transition updates the in-memory downed map, applies or removes a
 * movement-speed modifier and pose, then rewrites downed.yml so remaining bleed-out time survives
 * a crash. Entries read from disk wait in pendingRestore until their player is online. The bypass
 * set lets a forced kill's damage pass the damage listener, and protectedUntil gives revived
 * players a short window in which they take no damage.
 */
package com.valranix;

import com.valranix.util.Msg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.scoreboard.Team;

/**
 * Owns all downed-player state. Damage routing lives elsewhere; this class is
 * the single source of truth for state transitions and persistence.
 */
public final class DownedManager {

    private final ValraNixPlugin plugin;

    /**
     * Live downed players keyed by UUID. A player is downed exactly when an entry exists here, and
     * every transition out removes the entry before tearing down its state.
     */
    private final Map<UUID, DownedState> downed = new HashMap<>();

    /** Remaining bleed-out seconds kept on disk, keyed by UUID, waiting for the player to join. */
    private final Map<UUID, Double> pendingRestore = new HashMap<>();

    /** Short invulnerability window after revival, keyed by UUID → expiry millis. */
    private final Map<UUID, Long> protectedUntil = new HashMap<>();

    /** UUIDs whose next death should be let through for real (execute, bleed-out). */
    private final Set<UUID> bypass = new HashSet<>();

    /**
     * Key that tags the movement-speed modifier, so removeSlow finds and removes only the modifier
     * that applySlow added.
     */
    private NamespacedKey slowKey;

    public DownedManager(final ValraNixPlugin plugin) {
        this.plugin = plugin;
        // The key must exist and pendingRestore must be filled before the loop below, which
        // re-downs players who are already online and calls applySlow.
        this.slowKey = new NamespacedKey(plugin, "downed_slow");
        loadPersisted();
        for (final Player p : Bukkit.getOnlinePlayers()) {
            restoreIfNeeded(p);
        }
    }

    // ---------------------------------------------------------------------
    // Queries
    // ---------------------------------------------------------------------

    public boolean isDowned(final UUID id) {
        return downed.containsKey(id);
    }

    public DownedState get(final UUID id) {
        return downed.get(id);
    }

    public boolean isBypassed(final UUID id) {
        return bypass.contains(id);
    }

    public boolean isProtected(final UUID id) {
        final Long until = protectedUntil.get(id);
        // Expiry is wall-clock millis. An absent entry or a time already passed means no
        // protection. Entries are never removed here; they are only overwritten on the next
        // revive.
        return until != null && until > System.currentTimeMillis();
    }

    public Map<UUID, DownedState> downedMap() {
        // Returns the backing map itself, so callers that change it change the manager's state
        // directly.
        return downed;
    }

    public boolean hasPersistableStates() {
        return !downed.isEmpty() || !pendingRestore.isEmpty();
    }

    // ---------------------------------------------------------------------
    // Persistence
    // ---------------------------------------------------------------------

    private File stateFile() {
        return new File(plugin.getDataFolder(), "downed.yml");
    }

    private void loadPersisted() {
        final File file = stateFile();
        if (!file.exists()) {
            return;
        }
        final YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        // Only the players section is read. Each key is a UUID with a remaining value; a missing
        // value defaults to 0.0, which restoreIfNeeded later raises to 0.1.
        final ConfigurationSection section = yml.getConfigurationSection("players");
        if (section == null) {
            return;
        }
        for (final String key : section.getKeys(false)) {
            try {
                pendingRestore.put(UUID.fromString(key), section.getDouble(key + ".remaining", 0.0));
            } catch (final IllegalArgumentException ignored) {
                // A malformed key is logged and skipped, so one bad entry does not stop the rest
                // from loading.
                plugin.getLogger().warning("Ignoring invalid downed-state UUID " + key);
            }
        }
    }

    public void savePersisted() {
        // The file is built from scratch each time, so players no longer pending or downed drop
        // out of it.
        final YamlConfiguration yml = new YamlConfiguration();
        for (final Map.Entry<UUID, Double> entry : pendingRestore.entrySet()) {
            yml.set("players." + entry.getKey() + ".remaining", entry.getValue());
        }
        // Live states are written after pending ones, so if a UUID is in both, the live remaining
        // time wins. The 0.1 floor keeps every stored entry above zero; for example, 0.0 seconds
        // is saved as 0.1.
        for (final DownedState st : downed.values()) {
            yml.set("players." + st.playerId + ".remaining",
                    Math.max(0.1, st.bleedOutRemaining));
        }
        try {
            yml.save(stateFile());
        } catch (final IOException e) {
            // A failed write is only logged; in-memory state is left unchanged.
            plugin.getLogger().warning("Could not save downed state: " + e.getMessage());
        }
    }

    /** Re-enters downed state for a player who crashed/logged while downed. */
    public void restoreIfNeeded(final Player p) {
        // The entry is removed before any check. If the player is already downed or is in a
        // disabled world, the stored time is dropped rather than kept for a later join.
        final Double remaining = pendingRestore.remove(p.getUniqueId());
        if (remaining == null || isDowned(p.getUniqueId())) {
            return;
        }
        // The world may have become disabled since down
        final Settings cfg = plugin.settings();
        if (cfg.disabledWorlds.contains(p.getWorld().getName())) {
            return;
        }
        // Health is capped at the player's max: with downedHealth 6 and max health 4, the player
        // is set to 4.
        p.setHealth(Math.min(cfg.downedHealth, p.getMaxHealth()));
        final DownedState state = new DownedState(p, Math.max(0.1, remaining), Msg.raw("bossbar-downed"));
        // The boss bar shows the fraction of the configured bleed-out time that is left, clamped
        // to 0..1. For example, 15 s left of 30 s gives 0.5, and a stored value above the
        // configured total shows a full bar.
        state.bossBar.setProgress(Math.max(0.0, Math.min(1.0, remaining / cfg.bleedOutSeconds)));
        downed.put(p.getUniqueId(), state);
        applySlow(p);
        // The swimming pose gives the crawling look; sneaking and gliding are cleared so neither
        // overrides it.
        p.setPose(Pose.SWIMMING);
        p.setSneaking(false);
        p.setGliding(false);
        Msg.send(p, "downed-self");
        // Rewrites the file so the restored live state, not the old pending entry, is what is on
        // disk.
        savePersisted();
        debug(p.getName() + " restored downed state with "
                + String.format("%.1f", remaining) + "s remaining");
    }

    // ---------------------------------------------------------------------
    // State transitions
    // ---------------------------------------------------------------------

    public void enterDowned(final Player p, final String causeLabel) {
        final Settings cfg = plugin.settings();
        // A player who is already downed is left untouched, so a second down never resets their
        // bleed-out timer.
        if (isDowned(p.getUniqueId())) {
            return;
        }
        p.setHealth(Math.min(cfg.downedHealth, p.getMaxHealth()));
        // A fresh down always starts with the full configured bleed-out time.
        final DownedState state = new DownedState(p, cfg.bleedOutSeconds, Msg.raw("bossbar-downed"));
        downed.put(p.getUniqueId(), state);
        applySlow(p);
        p.setPose(Pose.SWIMMING);
        p.setSneaking(false);
        p.setGliding(false);
        Msg.send(p, "downed-self");
        if (cfg.broadcastOnDown) {
            Bukkit.getOnlinePlayers().forEach(other -> {
                // The downed player already got downed-self above and is skipped here, so nobody
                // receives both messages.
                if (!other.equals(p)) {
                    Msg.send(other, "downed-broadcast", "player", p.getName());
                }
            });
        }
        // Saved at once so that a crash right after still restores the player as downed.
        savePersisted();
        debug(p.getName() + " is downed (cause: " + causeLabel + ")");
    }

    public void revive(final Player p, final Entity reviver) {
        final Settings cfg = plugin.settings();
        // Removing first makes revive do nothing for a player who is not downed, and keeps a
        // repeated call from running the effects twice.
        final DownedState st = downed.remove(p.getUniqueId());
        if (st == null) {
            return;
        }
        st.dispose();
        removeSlow(p);
        p.setPose(Pose.STANDING);
        p.setHealth(Math.min(cfg.revivedHealth, p.getMaxHealth()));
        // Example: a postReviveInvulnerableSeconds of 2.5 stores now plus 2500 ms. isProtected
        // returns true until then, and the damage listener cancels every hit in that window.
        protectedUntil.put(p.getUniqueId(),
                System.currentTimeMillis() + (long) (cfg.postReviveInvulnerableSeconds * 1000.0));
        p.getWorld().spawnParticle(Particle.HEART, p.getLocation().add(0, 1, 0),
                12, 0.5, 0.5, 0.5, 0.1);
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.2f);
        Msg.send(p, "revived-self");
        if (reviver instanceof Player r) {
            Msg.send(r, "revived-other", "player", p.getName());
        }
        savePersisted();
        debug(p.getName() + " was revived by " + (reviver == null ? "console" : reviver.getName()));
    }

    /** Kills the player for real (bleed-out). The death will not be intercepted. */
    public void bleedOut(final Player p) {
        internalKill(p, null);
        debug(p.getName() + " bled out");
    }

    /** Executes a downed player. Attributes the kill to the executor. */
    public void execute(final Player p, final Entity killer) {
        internalKill(p, killer);
        debug(p.getName() + " was executed by "
                + (killer == null ? "console" : killer.getName()));
    }

    private void internalKill(final Player p, final Entity killer) {
        // State is torn down first so the player dies standing and unslowed. A player who is not
        // downed is still killed.
        final DownedState st = downed.remove(p.getUniqueId());
        if (st != null) {
            st.dispose();
        }
        removeSlow(p);
        p.setPose(Pose.STANDING);
        // Marked before dealing damage so the damage listener returns at once and lets this hit
        // through instead of downing the player again. The finally block clears the mark even if
        // damage throws.
        bypass.add(p.getUniqueId());
        try {
            if (killer != null) {
                // Passing the killer attributes the death to it; bleed-out passes null and uses
                // the overload without a source.
                p.damage(Double.MAX_VALUE / 4, killer);
            } else {
                p.damage(Double.MAX_VALUE / 4);
            }
            // If the hit did not kill, for example because another handler cancelled or reduced
            // it, health is forced to zero.
            if (!p.isDead()) {
                p.setHealth(0.0);
            }
        } finally {
            bypass.remove(p.getUniqueId());
        }
        savePersisted();
    }

    /** Kills the player if they are downed. */
    public void killDowned(final Player p) {
        if (isDowned(p.getUniqueId())) {
            internalKill(p, null);
        }
    }

    public void shutdown() {
        // Writes the current states before they are moved. The save at the end writes them again
        // from pendingRestore once downed is empty.
        savePersisted();
        // Iterates over a copy because entries are removed inside the loop.
        for (final UUID id : new HashSet<>(downed.keySet())) {
            final Player p = Bukkit.getPlayer(id);
            final DownedState st = downed.remove(id);
            // Remaining time is kept at no less than 0.1s
            pendingRestore.put(id, st == null ? 0.1 : Math.max(0.1, st.bleedOutRemaining));
            if (st != null) {
                st.dispose();
            }
            // Offline players only lose their state object; the modifier and pose are reset only
            // for players still online.
            if (p != null) {
                removeSlow(p);
                p.setPose(Pose.STANDING);
            }
        }
        savePersisted();
    }

    // ---------------------------------------------------------------------
    // Interaction validation
    // ---------------------------------------------------------------------

    public boolean canRevive(final Player candidate, final Player target) {
        // A player can never revive or execute themselves.
        if (candidate.equals(target)) {
            return false;
        }
        final Settings cfg = plugin.settings();
        // Only TEAM mode limits reviving; any other mode lets every other player revive. Because
        // sameTeam is false when the candidate has no team, players without a team cannot revive
        // anyone in TEAM mode.
        if (cfg.revivers == Settings.ReviverMode.TEAM && !sameTeam(candidate, target)) {
            return false;
        }
        return true;
    }

    public boolean canExecute(final Player candidate, final Player target) {
        if (candidate.equals(target)) {
            return false;
        }
        final Settings cfg = plugin.settings();
        return switch (cfg.executors) {
            case NONE -> false;
            case ANYONE -> true;
            case ENEMY -> !sameTeam(candidate, target);
        };
    }

    private boolean sameTeam(final Player a, final Player b) {
        final Team ta = Bukkit.getScoreboardManager().getMainScoreboard().getEntityTeam(a);
        final Team tb = Bukkit.getScoreboardManager().getMainScoreboard().getEntityTeam(b);
        // Both players must be on the same main-scoreboard team. If the first has no team the
        // result is false, even when the second has none either.
        return ta != null && ta.equals(tb);
    }

    /**
     * True when {@code channeler} still is a valid helper for {@code target}:
     * online, in survival or adventure mode, sneaking, in the same world and
     * within the interact radius.
     */
    public boolean channelerValid(final Player channeler, final Player target) {
        final Settings cfg = plugin.settings();
        // The same-world check comes before distanceSquared because Bukkit's
        // Location.distanceSquared throws for locations in different worlds. Comparing squares
        // avoids a square root: a radius of 3 accepts squared distances up to 9.
        return channeler.isOnline()
                && channeler.isValid()
                && (channeler.getGameMode() == GameMode.SURVIVAL
                    || channeler.getGameMode() == GameMode.ADVENTURE)
                && channeler.isSneaking()
                && channeler.getWorld().equals(target.getWorld())
                && channeler.getLocation().distanceSquared(target.getLocation())
                <= cfg.interactRadius * cfg.interactRadius;
    }

    /** Finds a valid helper for the op, or null. */
    public Player findChanneler(final DownedState st, final Player target, final DownedState.ChannelType type) {
        // Returns the first match in the world's player order, so with several valid helpers the
        // pick depends on that order. The target and other downed players are never chosen.
        for (final Player candidate : target.getWorld().getPlayers()) {
            if (candidate.equals(target) || isDowned(candidate.getUniqueId())) {
                continue;
            }
            if (!channelerValid(candidate, target)) {
                continue;
            }
            if (type == DownedState.ChannelType.REVIVE && !canRevive(candidate, target)) {
                continue;
            }
            if (type == DownedState.ChannelType.EXECUTE && !canExecute(candidate, target)) {
                continue;
            }
            return candidate;
        }
        return null;
    }

    public void interruptChannel(final DownedState st, final Player target, final boolean notify) {
        // The channeler is looked up by UUID. If they are offline no message is sent, but the
        // channel is still reset.
        final Player ch = st.channelUser == null ? null : Bukkit.getPlayer(st.channelUser);
        if (notify && ch != null) {
            Msg.send(ch, "channel-interrupted");
        }
        st.resetChannel();
    }

    // ---------------------------------------------------------------------
    // Movement slow
    // ---------------------------------------------------------------------

    private void applySlow(final Player p) {
        final AttributeInstance attr = p.getAttribute(Attribute.MOVEMENT_SPEED);
        if (attr == null) {
            return;
        }
        // MULTIPLY_SCALAR_1 scales speed by one plus the amount, so a movementMultiplier of 0.3
        // gives an amount of -0.7 and speed times 0.3.
        final double mult = plugin.settings().allowCrawl
                ? plugin.settings().movementMultiplier - 1.0
                : -1.0; // MULTIPLY_SCALAR_1 with -1.0 freezes movement
        attr.addTransientModifier(new AttributeModifier(slowKey, mult,
                AttributeModifier.Operation.MULTIPLY_SCALAR_1));
    }

    private void removeSlow(final Player p) {
        final AttributeInstance attr = p.getAttribute(Attribute.MOVEMENT_SPEED);
        if (attr == null) {
            return;
        }
        // Only the first modifier carrying slowKey is removed; other speed modifiers are left
        // alone.
        attr.getModifiers().stream()
                .filter(m -> m.getKey().equals(slowKey))
                .findFirst()
                .ifPresent(attr::removeModifier);
    }

    // ---------------------------------------------------------------------
    // Feedback helpers
    // ---------------------------------------------------------------------

    public void actionbar(final Player p, final String key, final Object... kv) {
        // Builds the text from the message key and its key-value pairs through Msg and shows it
        // above the hotbar.
        p.sendActionBar(Msg.component(key, kv));
    }

    public void debug(final String msg) {
        // The debug setting is read on every call, and lines are logged only while it is on.
        if (plugin.settings().debug) {
            plugin.getLogger().info("[debug] " + msg);
        }
    }
}
