/*
 * Holds the top-level strings of messages.yml in a static map that reload fills, then turns a key
 * plus placeholder name/value arguments into text, an '&'-coded Adventure component, or a message
 * sent to a sender. Before reload runs, every key renders as itself.
 */
package com.valranix.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads messages.yml and formats placeholders with '&' color codes. */
public final class Msg {
    private static final LegacyComponentSerializer AMP = LegacyComponentSerializer.legacyAmpersand();
    private static Map<String, String> messages = new HashMap<>();
    private static String prefix = "";

    private Msg() {}

    public static void reload(JavaPlugin plugin) {
        File f = new File(plugin.getDataFolder(), "messages.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
        // A new map replaces the old one, so keys removed from the file stop resolving after a
        // reload.
        messages = new HashMap<>();
        for (String key : yml.getKeys(false)) {
            messages.put(key, yml.getString(key, ""));
        }
        prefix = messages.getOrDefault("prefix", "");
    }

    /** Raw string with {prefix} and {key} substituted. */
    public static String raw(String key, Object... kv) {
        // An unknown key falls back to its own name, so a missing entry still shows something.
        String s = messages.getOrDefault(key, key);
        s = s.replace("{prefix}", prefix);
        // Arguments are read in name/value pairs and an odd trailing one is ignored; for example,
        // raw("hi", "player", "Ann", "x") replaces only {player} with Ann.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            s = s.replace("{" + kv[i] + "}", String.valueOf(kv[i + 1]));
        }
        return s;
    }

    /** Adventure component preserving '&' codes. */
    public static Component component(String key, Object... kv) {
        return AMP.deserialize(raw(key, kv));
    }

    public static void send(CommandSender p, String key, Object... kv) {
        String s = raw(key, kv);
        // An entry set to an empty string sends nothing, which lets messages.yml silence a
        // message.
        if (s.isEmpty()) return;
        p.sendMessage(AMP.deserialize(s));
    }
}
