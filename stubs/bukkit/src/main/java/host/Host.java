// Stand-in host: a plain replacement for a Minecraft server that loads ./plugins/*.jar, enables
// them, then takes console lines (see README) until "stop", which disables them.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Host {
	public final Server server;
	private final long tickMillis;
	private int joined;
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			server.print(message);
		}

		public boolean isOp() {
			return true;
		}

		public String getName() {
			return "CONSOLE";
		}
	};

	/** Loads and enables every jar in pluginsFolder; each tick of "wait" lasts tickMillis. */
	public Host(File pluginsFolder, PrintStream out, long tickMillis) {
		this.tickMillis = tickMillis;
		server = new Server(out);
		Bukkit.setServer(server);
		File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				server.getPluginManager().loadPlugin(jar);
			} catch (Exception e) {
				server.getLogger().severe("Could not load " + jar + ": " + e);
			}
		}
		for (JavaPlugin plugin : server.getPluginManager().getPlugins())
			server.getPluginManager().enablePlugin(plugin);
		server.print("Done; type stop to end");
	}

	public void line(String line) throws InterruptedException {
		String[] w = line.trim().split("\\s+", 3);
		Player player = w.length > 1 ? server.getPlayer(w[1]) : null;
		if (w[0].equals("join") && w.length > 1) {
			// Players join at x = 10, 20, 30 and so on by join order, not at the world spawn as on
			// a Bukkit server.
			Location spawn = new Location(10 * ++joined, 64, 0);
			player = new Player(w[1], w.length > 2 && w[2].equals("op"), spawn);
			server.getPlayers().add(player);
			server.print(player.getName() + " joined at " + spawn);
			call(new PlayerJoinEvent(player));
		} else if (w[0].equals("wait") && w.length > 1) {
			// A Bukkit server runs 20 ticks a second. Here "wait N" runs round(N × 20) ticks of
			// tickMillis each, which may be 0; "wait 0.05" is one tick.
			for (long t = Math.round(Double.parseDouble(w[1]) * 20); t > 0; t--) {
				Thread.sleep(tickMillis);
				server.getScheduler().tick();
			}
		} else if (w[0].matches("quit|die|respawn|mob") && player == null) {
			server.print("No player " + (w.length > 1 ? w[1] : "") + " is online");
		} else if (w[0].equals("quit")) {
			call(new PlayerQuitEvent(player));
			server.getPlayers().remove(player);
			server.print(player.getName() + " left the game");
		} else if (w[0].equals("die")) {
			call(new PlayerDeathEvent(player));
		} else if (w[0].equals("respawn")) {
			PlayerRespawnEvent event = new PlayerRespawnEvent(player, new Location(0, 64, 0));
			call(event);
			player.teleport(event.getRespawnLocation());
		} else if (w[0].equals("mob")) {
			call(new EntityTargetEvent(player));
		} else if (w.length > 1 && server.getPlayer(w[0]) != null) {
			playerAction(server.getPlayer(w[0]), w[1], w.length > 2 ? w[2] : "");
		} else
			server.dispatchCommand(console, line);
	}

	private void playerAction(Player player, String action, String rest) throws InterruptedException {
		if (action.equals("break"))
			call(new BlockBreakEvent(player));
		else if (action.equals("place"))
			call(new BlockPlaceEvent(player));
		else if (action.equals("drop"))
			call(new PlayerDropItemEvent(player));
		else if (action.equals("pickup"))
			call(new PlayerPickupItemEvent(player));
		else if (action.equals("sneak"))
			call(new PlayerToggleSneakEvent(player, true));
		else if (action.equals("open"))
			call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, new Block(Material.valueOf(rest.toUpperCase()))));
		else if (action.equals("hit") && server.getPlayer(rest) != null)
			call(new EntityDamageByEntityEvent(player, server.getPlayer(rest)));
		else if (action.startsWith("/"))
			server.dispatchCommand(player, action.substring(1) + " " + rest);
		else if (action.equals("chat")) {
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player);
			Thread chat = new Thread(() -> call(event));
			chat.start();
			// As on a Bukkit server, the chat event runs off the calling thread. Unlike there, the
			// caller waits for it before broadcasting, which keeps the output in order.
			chat.join();
			if (!event.isCancelled())
				server.broadcastMessage("<" + player.getName() + "> " + rest);
		} else
			server.print("Unknown line: " + player.getName() + " " + action + " " + rest);
	}

	private void call(Event event) {
		server.getPluginManager().callEvent(event);
	}

	public void stop() {
		for (JavaPlugin plugin : server.getPluginManager().getPlugins())
			server.getPluginManager().disablePlugin(plugin);
		server.print("Server stopped");
	}

	public static void main(String[] args) throws Exception {
		Host host = new Host(new File("plugins"), System.out, 50);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");)
			try {
				if (!line.trim().isEmpty())
					host.line(line);
			} catch (RuntimeException e) {
				System.out.println("Bad line: " + e);
			}
		host.stop();
	}
}
