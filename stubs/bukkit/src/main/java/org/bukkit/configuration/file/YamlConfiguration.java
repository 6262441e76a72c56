// Stand-in for the Bukkit API: SnakeYAML reads the file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	/** An absent or unreadable file gives an empty configuration, as in Bukkit. */
	public static YamlConfiguration loadConfiguration(File file) {
		try {
			// Bad YAML throws here; Bukkit logs it and returns empty.
			return loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			return new YamlConfiguration();
		}
	}

	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadFromString(String text) {
		YamlConfiguration config = new YamlConfiguration();
		Object tree = new Yaml().load(text);
		if (tree instanceof Map)
			config.root = (Map<String, Object>) tree;
		return config;
	}
}
