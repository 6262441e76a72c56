// Stand-in for the Bukkit API: a YAML tree read by dotted paths, falling back to its defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	protected Map<String, Object> root = new LinkedHashMap<String, Object>();
	private FileConfiguration defaults;
	private boolean copyDefaults;

	/**
	 * A path that ends on a section gives a raw Map here, where Bukkit gives a
	 * ConfigurationSection.
	 */
	public Object get(String path) {
		Object node = root;
		for (String key : path.split("\\."))
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		return node == null && defaults != null ? defaults.get(path) : node;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public long getLong(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	/** Stands for Bukkit's options object: copyDefaults is its one member in use. */
	public FileConfiguration options() {
		return this;
	}

	public FileConfiguration copyDefaults(boolean copy) {
		copyDefaults = copy;
		return this;
	}

	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Map<String, Object> out = root;
		if (copyDefaults && defaults != null)
			out = merge(defaults.root, root);
		return new Yaml(options).dump(out);
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> over) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(base);
		for (Map.Entry<String, Object> e : over.entrySet()) {
			Object under = out.get(e.getKey());
			out.put(e.getKey(), under instanceof Map && e.getValue() instanceof Map
					? merge((Map<String, Object>) under, (Map<String, Object>) e.getValue()) : e.getValue());
		}
		return out;
	}
}
