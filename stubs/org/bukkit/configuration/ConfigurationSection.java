// Stand-in for part of the Paper API (stubs/), not the real one: a section of a YAML map, read by dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<Object, Object> map;

    protected ConfigurationSection(final Map<Object, Object> map) {
        this.map = map;
    }

    private Object get(final String path) {
        Object value = map;
        for (final String part : path.split("\\.")) {
            value = value instanceof Map<?, ?> m ? m.get(part) : null;
        }
        return value;
    }

    /** The keys of this section; deep listing is not stood in. */
    public Set<String> getKeys(final boolean deep) {
        // deep is ignored here; Bukkit also lists nested paths when it is true.
        return new LinkedHashSet<>(map.keySet().stream().map(String::valueOf).toList());
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(final String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<Object, Object>) m) : null;
    }

    public double getDouble(final String path, final double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public String getString(final String path, final String def) {
        final Object value = get(path);
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(final String path, final boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(final String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    @SuppressWarnings("unchecked")
    public void set(final String path, final Object value) {
        final String[] parts = path.split("\\.");
        Map<Object, Object> section = map;
        for (int i = 0; i < parts.length - 1; i++) {
            section = (Map<Object, Object>) section.computeIfAbsent(parts[i], k -> new LinkedHashMap<>());
        }
        // A null value is stored as a null entry, while Bukkit's set with null removes the key.
        section.put(parts[parts.length - 1], value);
    }
}
