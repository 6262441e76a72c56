// Stand-in for the Bukkit API: the base of a plug-in's main class. Its data folder is
// plugins/<name>/, and its config.yml there has the jar's config.yml as defaults.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	private Server server;
	private File file;
	private PluginDescriptionFile description;
	private FileConfiguration config;

	/** Called by the plugin loader once the class is made. */
	public final void init(Server server, File file, PluginDescriptionFile description) {
		this.server = server;
		this.file = file;
		this.description = description;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getFile() {
		return file;
	}

	public File getDataFolder() {
		return new File(file.getParentFile(), description.getName());
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
		byte[] defaults = readResource(file, "config.yml");
		if (defaults != null)
			config.setDefaults(YamlConfiguration.loadFromString(new String(defaults, StandardCharsets.UTF_8)));
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(getDataFolder(), "config.yml"));
		} catch (IOException e) {
			server.getLogger().severe("Could not save config.yml: " + e);
		}
	}

	/** Copies a file out of the jar into the data folder; an existing one is kept unless replace. */
	public void saveResource(String name, boolean replace) {
		File out = new File(getDataFolder(), name);
		byte[] data = readResource(file, name);
		if (data == null)
			throw new IllegalArgumentException("The jar holds no " + name);
		// Keeps it silently; Bukkit logs a warning that the file already exists.
		if (out.exists() && !replace)
			return;
		try {
			out.getParentFile().mkdirs();
			Files.write(out.toPath(), data);
		} catch (IOException e) {
			server.getLogger().severe("Could not save " + name + ": " + e);
		}
	}

	/** A file's bytes from a jar, or null when the jar lacks it. */
	public static byte[] readResource(File jar, String name) {
		try (FileSystem zip = FileSystems.newFileSystem(jar.toPath(), (ClassLoader) null)) {
			Path entry = zip.getPath(name);
			return Files.exists(entry) ? Files.readAllBytes(entry) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
