/*
 * Bukkit event handlers that turn a lethal hit into the downed state and then block most actions a
 * downed player could take. Damage routing first asks DownedManager whether the player is
 * bypassed, downed or protected, then checks game mode, permission, world and cause. Only after
 * that is a hit that would bring health to zero cancelled and handed to enterDowned. Joining
 * restores a stored down, and quitting may kill a downed player if configured. Every other handler
 * cancels its event when the acting player is downed, with teleports and commands filtered by
 * cause and label.
 */
package com.valranix.listeners;

import com.valranix.DownedManager;
import com.valranix.DownedState;
import com.valranix.ValraNixPlugin;
import com.valranix.Settings;
import com.valranix.util.Msg;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Routes lethal damage into the downed state and restricts what downed
 * players can do.
 *
 * <p>Damage routing runs at HIGH and cancels the lethal hit; the manager then
 * puts the player into the downed state.</p>
 */
public final class DownedListener implements Listener {

    private final ValraNixPlugin plugin;
    private final DownedManager mgr;

    public DownedListener(final ValraNixPlugin plugin) {
        this.plugin = plugin;
        // The manager is fetched once at construction, so it must already exist when this listener
        // is built.
        this.mgr = plugin.downedManager();
    }

    // ---------------------------------------------------------------------
    // Damage -> downed routing (runs BEFORE any death event fires)
    // ---------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onLethalDamage(final EntityDamageEvent e) {
        // With ignoreCancelled set, hits that another handler has already cancelled never reach
        // this method and so never down anyone.
        if (!(e.getEntity() instanceof Player p)) {
            return;
        }
        final Settings cfg = plugin.settings();

        // Checked first so the kill dealt by internalKill passes untouched, even if the player is
        // still inside a post-revive protection window.
        if (mgr.isBypassed(p.getUniqueId())) {
            return;
        }
        if (mgr.isDowned(p.getUniqueId())) {
            // Downed players take no further damage
            e.setCancelled(true);
            return;
        }
        // Covers the window set by revive; all damage is cancelled, lethal or not.
        if (mgr.isProtected(p.getUniqueId())) {
            e.setCancelled(true);
            return;
        }
        // Creative and spectator players, holders of the bypass permission, disabled worlds and
        // exempt causes take damage normally, so a lethal hit really kills them.
        if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) {
            return;
        }
        if (p.hasPermission("valranix.bypass")) {
            return;
        }
        if (cfg.disabledWorlds.contains(p.getWorld().getName())) {
            return;
        }
        if (cfg.exemptCauses.contains(e.getCause())) {
            return;
        }

        // getFinalDamage() accounts for resistance, armor, absorption — the
        // amount the server actually applies, not raw input damage.
        if (p.getHealth() - e.getFinalDamage() <= 0) {
            // Example: 5 health and 6 final damage gives -1, and exactly 5 damage gives 0; both
            // count as lethal. Cancelling leaves health unchanged until enterDowned sets it to
            // downedHealth, and the cause name only feeds the debug log.
            e.setCancelled(true);
            mgr.enterDowned(p, e.getCause().name());
        }
    }

    // ---------------------------------------------------------------------
    // Cleanup
    // ---------------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(final PlayerDeathEvent e) {
        // Deaths pass through unchanged
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent e) {
        final Player p = e.getPlayer();
        // The player is killed only when killOnLogout is set; otherwise nothing here changes their
        // downed state.
        if (mgr.isDowned(p.getUniqueId()) && plugin.settings().killOnLogout) {
            mgr.killDowned(p);
        }
    }

    @EventHandler
    public void onJoin(final PlayerJoinEvent e) {
        // Picks up any bleed-out time stored on disk for this player.
        mgr.restoreIfNeeded(e.getPlayer());
    }

    // ---------------------------------------------------------------------
    // Downed-player restrictions
    // ---------------------------------------------------------------------

    /** Blocks health regain while downed. */
    @EventHandler(ignoreCancelled = true)
    public void onRegen(final EntityRegainHealthEvent e) {
        // Cancels every kind of regain, so health cannot rise while the player is downed.
        if (e.getEntity() instanceof Player p && mgr.isDowned(p.getUniqueId())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onAttack(final EntityDamageByEntityEvent e) {
        // This only applies when the player is the direct damager; projectiles are stopped at
        // launch in onProjectile.
        if (e.getDamager() instanceof Player p && mgr.isDowned(p.getUniqueId())) {
            e.setCancelled(true);
            return;
        }
        // A channeler who takes damage is interrupted
        if (plugin.settings().channelInterruptOnDamage && e.getEntity() instanceof Player victim) {
            // Every downed state is scanned because the victim is matched through channelUser.
            for (final DownedState st : mgr.downedMap().values()) {
                if (victim.getUniqueId().equals(st.channelUser)) {
                    final Player target = Bukkit.getPlayer(st.playerId);
                    mgr.interruptChannel(st, target, true);
                }
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInteract(final PlayerInteractEvent e) {
        if (mgr.isDowned(e.getPlayer().getUniqueId())) {
            // Cancels every interaction this event reports, so a downed player can neither click
            // blocks nor use held items.
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onConsume(final PlayerItemConsumeEvent e) {
        if (mgr.isDowned(e.getPlayer().getUniqueId())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onProjectile(final ProjectileLaunchEvent e) {
        if (e.getEntity().getShooter() instanceof Player p && mgr.isDowned(p.getUniqueId())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(final BlockPlaceEvent e) {
        if (mgr.isDowned(e.getPlayer().getUniqueId())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDrop(final PlayerDropItemEvent e) {
        if (mgr.isDowned(e.getPlayer().getUniqueId())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPickup(final PlayerAttemptPickupItemEvent e) {
        if (mgr.isDowned(e.getPlayer().getUniqueId())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBucket(final PlayerBucketEmptyEvent e) {
        if (mgr.isDowned(e.getPlayer().getUniqueId())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onGlide(final EntityToggleGlideEvent e) {
        // Only starting to glide is blocked; a toggle that ends gliding is let through.
        if (e.getEntity() instanceof Player p
                && mgr.isDowned(p.getUniqueId())
                && e.isGliding()) {
            e.setCancelled(true);
        }
    }

    /** Downed players may only be teleported by plugins or unknown causes. */
    @EventHandler(ignoreCancelled = true)
    public void onTeleport(final PlayerTeleportEvent e) {
        if (!mgr.isDowned(e.getPlayer().getUniqueId())) {
            return;
        }
        // Causes such as ender pearls, commands and portals are cancelled, while plugin and
        // unknown teleports pass so server-side code can still move a downed player.
        if (e.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN
                || e.getCause() == PlayerTeleportEvent.TeleportCause.UNKNOWN) {
            return;
        }
        e.setCancelled(true);
        Msg.send(e.getPlayer(), "teleport-blocked");
    }

    @EventHandler(ignoreCancelled = true)
    public void onCommand(final PlayerCommandPreprocessEvent e) {
        if (!mgr.isDowned(e.getPlayer().getUniqueId())) {
            return;
        }
        // Example: "/Minecraft:TP bob" becomes "minecraft:tp" after dropping the slash and
        // lowercasing, then "tp" below. blockedCommands entries must be lowercase labels without a
        // namespace to match.
        String base = e.getMessage().substring(1).split(" ")[0].toLowerCase();
        // Handle namespaced commands like /minecraft:tp
        base = base.contains(":") ? base.substring(base.indexOf(':') + 1) : base;
        if (plugin.settings().blockedCommands.contains(base)) {
            e.setCancelled(true);
            Msg.send(e.getPlayer(), "command-blocked");
        }
    }
}
