// Stand-in for part of the Paper API (stubs/), not the real one: a plug-in's command.
package org.bukkit.command;

import java.util.List;

public class Command {
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public void setExecutor(final CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(final TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public boolean execute(final CommandSender sender, final String label, final String[] args) {
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(final CommandSender sender, final String alias, final String[] args) {
        return tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
