// Stand-in for the Bukkit API: what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> yml;

	public PluginDescriptionFile(String text) {
		yml = new Yaml().load(text);
	}

	public String getName() {
		// Missing keys give "null"; Bukkit refuses such a file.
		return String.valueOf(yml.get("name"));
	}

	public String getVersion() {
		return String.valueOf(yml.get("version"));
	}

	public String getMain() {
		return String.valueOf(yml.get("main"));
	}

	/** Command name to its entries (usage and so on). */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		Object commands = yml.get("commands");
		return commands instanceof Map ? (Map<String, Map<String, Object>>) commands
				: Collections.<String, Map<String, Object>>emptyMap();
	}
}
