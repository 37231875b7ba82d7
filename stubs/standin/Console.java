// Stand-in server console (stubs/), not part of Paper: it loads the plug-in into the stand-in
// server and plays its players and its admin, one line at a time (the verbs are in README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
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
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class Console {
    /** The server console: it holds every permission. */
    private static final CommandSender CONSOLE = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(final String node) {
            return true;
        }

        @Override
        public void sendMessage(final Component message) {
            Bukkit.print("[CONSOLE] " + PlainTextComponentSerializer.plainText().serialize(message));
        }
    };

    private final File pluginsFolder;
    private JavaPlugin plugin;

    /** A new server with the plug-in enabled, its data folder in pluginsFolder. */
    public Console(final File pluginsFolder) throws ReflectiveOperationException {
        Bukkit.reset();
        this.pluginsFolder = pluginsFolder;
        enable();
    }

    public static void main(final String[] args) throws Exception {
        final Console console = new Console(new File("plugins"));
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!console.run(line)) {
                return;
            }
        }
        console.run("stop");
    }

    /** Plays one line; false once the server has stopped. */
    public boolean run(final String line) {
        final String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> join(w);
                case "quit" -> {
                    final Player p = player(w[1]);
                    Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(p));
                    p.setOnline(false);
                    Bukkit.print(p.getName() + " left");
                }
                case "damage" -> damage(w);
                case "pos" -> {
                    final Player p = player(w[1]);
                    p.setLocation(new Location(w.length > 5 ? new World(w[5]) : p.getWorld(),
                            Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
                }
                case "sneak" -> player(w[1]).setSneaking(w[2].equals("on"));
                case "mode" -> player(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase()));
                case "team" -> Bukkit.getScoreboardManager().getMainScoreboard().setTeam(player(w[1]).getName(), w[2]);
                case "perm" -> Bukkit.print(w[1] + (player(w[1]).togglePermission(w[2]) ? " now has " : " no longer has ") + w[2]);
                case "do" -> act(player(w[1]), w);
                case "cmd" -> {
                    final Player p = player(w[1]);
                    final String typed = line.substring(line.indexOf('/'));
                    if (fire(new PlayerCommandPreprocessEvent(p, typed))) {
                        dispatch(p, typed);
                    }
                }
                case "tab" -> {
                    final String[] words = line.substring(line.indexOf('/') + 1).split(" ", -1);
                    Bukkit.print(String.valueOf(command(words[0])
                            .tabComplete(CONSOLE, words[0], Arrays.copyOfRange(words, 1, words.length))));
                }
                case "tick" -> {
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                        BukkitRunnable.tick();
                    }
                }
                case "look" -> look(w[1]);
                // Only the plug-in goes down and comes back, as a new instance; players stay
                // online and get no quit or join events, unlike a real server restart, which
                // disconnects everyone.
                case "restart" -> {
                    disable();
                    enable();
                }
                case "stop" -> {
                    disable();
                    return false;
                }
                default -> {
                    if (!w[0].startsWith("/")) {
                        throw new IllegalArgumentException("unknown verb " + w[0]);
                    }
                    // Console lines go straight to the command with no event fired first, where
                    // Paper would fire a ServerCommandEvent that listeners could cancel.
                    dispatch(CONSOLE, line.trim());
                }
            }
        } catch (final ReflectiveOperationException | RuntimeException e) {
            Bukkit.print("error: " + e);
        }
        return true;
    }

    private void enable() throws ReflectiveOperationException {
        plugin = JavaPlugin.load(pluginsFolder);
        plugin.onEnable();
    }

    private void disable() {
        plugin.onDisable();
        Bukkit.getPluginManager().unregisterAll();
        BukkitRunnable.cancelAll();
        Bukkit.print(plugin.getName() + " disabled");
    }

    /** join NAME [WORLD]: a new player, or a known one back online (respawned if dead). */
    private void join(final String[] w) {
        final Location spawn = new Location(new World(w.length > 2 ? w[2] : "world"), 0, 64, 0);
        final Player p = Bukkit.players.computeIfAbsent(w[1].toLowerCase(), k -> new Player(w[1], spawn));
        if (p.isValid()) {
            throw new IllegalArgumentException(p.getName() + " is already online");
        }
        if (w.length > 2) {
            p.setLocation(spawn);
        }
        // A player who quit while dead comes back already respawned in this stub, where a real
        // server would show the death screen again.
        if (p.isDead()) {
            p.respawn();
        }
        if (!p.isOnline()) {
            p.setOnline(true);
            Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(p));
        }
        Bukkit.print(p.getName() + " is in " + p.getLocation());
    }

    /** damage NAME AMOUNT [CAUSE] [by OTHER] */
    private void damage(final String[] w) {
        final Player p = player(w[1]);
        final int by = List.of(w).indexOf("by");
        final Player other = by > 0 ? player(w[by + 1]) : null;
        final DamageCause cause = w.length > 3 && by != 3 ? DamageCause.valueOf(w[3].toUpperCase())
                : other == null ? DamageCause.CUSTOM : DamageCause.ENTITY_ATTACK;
        final double amount = Double.parseDouble(w[2]);
        final EntityDamageEvent e = other == null ? new EntityDamageEvent(p, cause, amount)
                : new EntityDamageByEntityEvent(other, p, cause, amount);
        p.hurt(e);
        Bukkit.print(e.isCancelled() ? "cancelled" : p.getName() + " has " + p.getHealth() + " health");
    }

    /** do NAME ACTION [TELEPORT-CAUSE] */
    private void act(final Player p, final String[] w) {
        fire(switch (w[2]) {
            case "interact" -> new PlayerInteractEvent(p);
            case "consume" -> new PlayerItemConsumeEvent(p);
            case "shoot" -> new ProjectileLaunchEvent(new Projectile(p));
            case "place" -> new BlockPlaceEvent(p);
            case "drop" -> new PlayerDropItemEvent(p);
            case "pickup" -> new PlayerAttemptPickupItemEvent(p);
            case "bucket" -> new PlayerBucketEmptyEvent(p);
            case "glide" -> new EntityToggleGlideEvent(p, true);
            case "regen" -> new EntityRegainHealthEvent(p);
            case "teleport" -> new PlayerTeleportEvent(p, PlayerTeleportEvent.TeleportCause.valueOf(w[3].toUpperCase()));
            default -> throw new IllegalArgumentException("unknown action " + w[2]);
        });
    }

    /** Calls the event and prints whether it was cancelled; true when allowed. */
    private static boolean fire(final Event e) {
        Bukkit.getPluginManager().callEvent(e);
        Bukkit.print(e.isCancelled() ? "cancelled" : "allowed");
        return !e.isCancelled();
    }

    /** A typed command line such as "/valranix revive bob" or "/valranix:valranix reload". */
    private void dispatch(final CommandSender sender, final String typed) {
        final String[] words = typed.substring(1).trim().split("\\s+");
        command(words[0]).execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private Command command(final String label) {
        // Any namespace before the colon is dropped in this stub, so a prefix naming another
        // plug-in still reaches this plug-in's command; Paper only resolves a namespaced label
        // under the prefix that registered it.
        final Command command = plugin.getCommand(label.substring(label.indexOf(':') + 1).toLowerCase());
        if (command == null) {
            throw new IllegalArgumentException("unknown command /" + label);
        }
        return command;
    }

    private static Player player(final String name) {
        final Player p = Bukkit.getPlayerExact(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return p;
    }

    private static void look(final String name) {
        final Player p = Bukkit.players.get(name.toLowerCase());
        if (p == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        Bukkit.print(String.format("%s: health %.1f, dead %s, pose %s, speed %.3f, online %s, bars %s",
                p.getName(), p.getHealth(), p.isDead(), p.getPose(), p.getAttribute(Attribute.MOVEMENT_SPEED).getValue(),
                p.isOnline(), Bukkit.bossBars.stream().filter(b -> b.getPlayers().contains(p)).toList()));
    }
}
