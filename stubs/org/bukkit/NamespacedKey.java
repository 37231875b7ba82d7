// Stand-in for part of the Paper API (stubs/), not the real one.
package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(final JavaPlugin plugin, final String key) {
        this(plugin.getName().toLowerCase(), key);
    }
}
