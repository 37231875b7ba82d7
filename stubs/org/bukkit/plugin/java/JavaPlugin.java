// Stand-in for part of the Paper API (stubs/), not the real one: the stand-in server creates the plug-in through load().
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private final Map<String, Command> commands = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private String name;
    private File dataFolder;
    private YamlConfiguration config;

    /** Creates the main class that plugin.yml on the classpath names, with its data folder in pluginsFolder. */
    public static JavaPlugin load(final File pluginsFolder) throws ReflectiveOperationException {
        final YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(
                JavaPlugin.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8));
        final JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main", null))
                .getConstructor().newInstance();
        plugin.name = description.getString("name", null);
        plugin.dataFolder = new File(pluginsFolder, plugin.name);
        for (final String label : description.getConfigurationSection("commands").getKeys(false)) {
            plugin.commands.put(label, new Command());
        }
        plugin.logger.setUseParentHandlers(false);
        plugin.logger.addHandler(new Handler() {
            @Override
            public void publish(final LogRecord r) {
                Bukkit.print("[" + plugin.name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ") + r.getMessage());
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return plugin;
    }

    public void onEnable() {}

    public void onDisable() {}

    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public Command getCommand(final String label) {
        // The label is looked up exactly as given in this stub; Bukkit lowercases it first and
        // also finds commands by alias.
        return commands.get(label);
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Only the data folder's config.yml is read in this stub, while Bukkit also sets the jar's
        // config.yml as defaults, so here a key missing from the file has no default.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /** Copies the resource from the plug-in's classpath into the data folder. */
    public void saveResource(final String path, final boolean replace) {
        final File out = new File(dataFolder, path);
        // An existing file is kept silently in this stub, where Bukkit logs a warning that it
        // already exists.
        if (out.exists() && !replace) {
            return;
        }
        out.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/" + path)) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
