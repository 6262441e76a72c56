// Stand-in for the Bukkit server: one world, the online players, plug-ins, scheduler and log. It
// prints to its output what happens, with colour codes removed.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final PrintStream out;
	private final Logger logger = Logger.getAnonymousLogger();
	private final World world = new World();
	private final List<Player> players = new ArrayList<Player>();
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public Server(PrintStream out) {
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public synchronized void print(String line) {
		out.println(line.replaceAll("\u00a7.", ""));
	}

	public Logger getLogger() {
		return logger;
	}

	public World getWorld() {
		return world;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Player[] getOnlinePlayers() {
		return players.toArray(new Player[0]);
	}

	public List<Player> getPlayers() {
		return players;
	}

	/**
	 * Only exact names match, ignoring case, whereas Bukkit's getPlayer also matches the start of
	 * a name.
	 */
	public Player getPlayer(String name) {
		for (Player player : players)
			if (player.getName().equalsIgnoreCase(name))
				return player;
		return null;
	}

	/**
	 * Bukkit's broadcastMessage returns the number of recipients; this stub returns nothing.
	 */
	public void broadcastMessage(String message) {
		for (Player player : players)
			player.sendMessage(message);
		print(message);
	}

	/** Runs a command listed in a plug-in's plugin.yml; when that returns false, sends its usage. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String label = words[0];
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			Map<String, Object> entry = plugin.getDescription().getCommands().get(label.toLowerCase());
			if (entry == null)
				continue;
			if (!plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 1, words.length))
					&& entry.get("usage") != null)
				sender.sendMessage(entry.get("usage").toString().replace("<command>", label));
			return true;
		}
		sender.sendMessage("Unknown command. Type \"help\" for help.");
		return false;
	}
}
