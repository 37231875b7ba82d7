package com.valranix;

import com.valranix.commands.SwCommand;
import com.valranix.listeners.DownedListener;
import com.valranix.tasks.DownedTickTask;
import com.valranix.util.Msg;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Entry point. Wires up commands, listeners and the periodic task.
 *
 * <p>State model: a fatal hit converts the player to a "downed" state where
 * movement is severely restricted. They must be revived by another player
 * before bleed-out, or the server force-kills them through vanilla damage.
 */
public final class ValraNixPlugin extends JavaPlugin {

    private DownedManager downedManager;
    private Settings settings;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // false keeps an existing messages.yml instead of overwriting it.
        saveResource("messages.yml", false);

        // Settings must be loaded before the listener and the task are registered, since they read
        // settings().
        reload();

        this.downedManager = new DownedManager(this);
        Bukkit.getPluginManager().registerEvents(new DownedListener(this), this);
        // Starts at once and repeats every 2 ticks.
        new DownedTickTask(this).runTaskTimer(this, 0L, 2L);

        SwCommand cmd = new SwCommand(this);
        getCommand("valranix").setExecutor(cmd);
        getCommand("valranix").setTabCompleter(cmd);

        getLogger().info("ValraNix enabled.");
    }

    @Override
    public void onDisable() {
        // The manager is null if enabling failed before it was created.
        if (downedManager != null) downedManager.shutdown();
    }

    public void reload() {
        reloadConfig();
        Msg.reload(this);
        // Replaces the whole Settings object; the manager calls settings() on every use, so new
        // values apply immediately.
        this.settings = new Settings(getConfig());
    }

    public DownedManager downedManager() { return downedManager; }
    public Settings settings() { return settings; }
}
