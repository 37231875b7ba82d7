// Stand-in for part of the Paper API (stubs/), not the real one: YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {
    public YamlConfiguration() {
        super(new LinkedHashMap<>());
    }

    /** An empty configuration when the file cannot be read. */
    public static YamlConfiguration loadConfiguration(final File file) {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (final IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(final Reader reader) {
        final YamlConfiguration yml = new YamlConfiguration();
        // Malformed YAML throws out of here, while Bukkit's loadConfiguration logs it and returns
        // an empty configuration.
        if (new Yaml().load(reader) instanceof Map<?, ?> root) {
            yml.map.putAll(root);
        }
        return yml;
    }

    public void save(final File file) throws IOException {
        file.getParentFile().mkdirs();
        final DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }
}
