/*
 * Runs /valranix for senders holding valranix.admin. A bare reload reloads the plug-in. Revive or
 * kill with one player name acts on an online, downed player through the plug-in's DownedManager.
 * Any other shape of arguments gets the usage message. Tab completion offers the subcommands for
 * the first argument and online player names for the second, keeping those that start with what is
 * typed, ignoring case. onCommand returns true on every path, so Bukkit never falls back to the
 * command's own usage text.
 */
package com.valranix.commands;

import com.valranix.DownedManager;
import com.valranix.ValraNixPlugin;
import com.valranix.util.Msg;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /valranix: reloads the configuration, or revives or executes a downed player. Every subcommand
 * needs valranix.admin.
 */
public final class SwCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("reload", "revive", "kill");

    private final ValraNixPlugin plugin;

    public SwCommand(final ValraNixPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command, final String label,
                             final String[] args) {
        if (!sender.hasPermission("valranix.admin")) {
            Msg.send(sender, "no-permission");
            return true;
        }
        // Lower-casing makes REVIVE or Reload work too; with no arguments sub is empty, and the
        // usage branch below catches it.
        final String sub = args.length == 0 ? "" : args[0].toLowerCase();
        if (args.length == 1 && sub.equals("reload")) {
            plugin.reload();
            Msg.send(sender, "reloaded");
            return true;
        }
        // Reaching here means the arguments were not a bare reload, so /valranix reload bob also
        // gets the usage message.
        if (args.length != 2 || !(sub.equals("revive") || sub.equals("kill"))) {
            Msg.send(sender, "usage");
            return true;
        }
        final DownedManager mgr = plugin.downedManager();
        final Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            Msg.send(sender, "player-not-found", "player", args[1]);
            return true;
        }
        if (!mgr.isDowned(target.getUniqueId())) {
            Msg.send(sender, "not-downed", "player", target.getName());
            return true;
        }
        // The console acts as nobody: the manager's debug line then names the console.
        final Player actor = sender instanceof Player p ? p : null;
        if (sub.equals("revive")) {
            mgr.revive(target, actor);
            // revive already tells a reviving player; the console is told here.
            if (actor == null) {
                Msg.send(sender, "revived-other", "player", target.getName());
            }
        } else {
            // Unlike revive, the executed message goes to every sender, so a player issuing the
            // kill is told here as well.
            mgr.execute(target, actor);
            Msg.send(sender, "executed", "player", target.getName());
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command, final String alias,
                                      final String[] args) {
        // The subcommand first, then a player's name.
        final List<String> options = switch (args.length) {
            case 1 -> SUBCOMMANDS;
            case 2 -> Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
            default -> List.of();
        };
        final String typed = args[args.length - 1].toLowerCase();
        return options.stream().filter(o -> o.toLowerCase().startsWith(typed)).toList();
    }
}
