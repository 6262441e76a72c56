/*
 * Enables and disables the plugin, holds the shared static record of ghost players, and handles
 * the /afterlife command. onEnable stores the instance in plugin, registers the listener and
 * starts two repeating tasks. It then writes the default configuration and messages files and
 * optionally runs an update check whose result the version subcommand reports later. Ghosts are
 * tracked by player name in ghosts, with per-name entries in ghostsLocation and ghostsTime.
 * onDisable makes every ghost visible, optionally teleports them back, strips their potion effects
 * and clears all three collections.
 */
package me.quanotor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.quanotor.Listeners.PlayerListener;
import me.quanotor.Runnable.ghostsCheck;
import me.quanotor.Runnable.updateAllVisible;
import me.quanotor.updater.Updater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitTask;

public class Main extends JavaPlugin {

	
	/**
	 * Config's getters read through this field, so it must be set before any of them is called.
	 */
	public static JavaPlugin plugin;
	/**
	 * onDisable looks up each ghost's name here to teleport it when humans.teleportToDeathLoc is
	 * on.
	 */
	public static HashMap<String, Location> ghostsLocation = new HashMap<String, Location>();
	public static HashMap<String, Long> ghostsTime = new HashMap<String, Long>();
	/**
	 * Stores names rather than Player objects, so each use resolves the player again through
	 * Bukkit.getPlayer.
	 */
	public static List<String> ghosts = new ArrayList<String>();
	public static BukkitTask ghostsCheck;
	/**
	 * Holds the numeric task id from scheduleSyncRepeatingTask, unlike ghostsCheck, which holds a
	 * BukkitTask handle.
	 */
	public static int updateAllVisible;
	/** plugins/AfterLife/messages.yml, read by MessageConfig. */
	public static FileConfiguration message;
	
	// updater stuff
	public static Updater.UpdateResult update;
	/**
	 * name and size are set only when the startup check finds an update; update stays null when
	 * checking is disabled.
	 */
	public static String name = "";
	public static long size = 0;
	
	
	@Override
	public void onEnable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		Bukkit.getLogger().info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
		Bukkit.getLogger().info(pdfFile.getName() + " v" + pdfFile.getVersion() + " has been enabled.");
		
		// Assigned before the calls to Config.Update() further down, which read the configuration
		// through this field.
		plugin = this;
		plugin.getServer().getPluginManager().registerEvents(new PlayerListener(), this);
		Runnable ghostsCheckTask = new ghostsCheck();
		// Both tasks run on the main thread: ghostsCheck first after 40 ticks and then every 40,
		// and updateAllVisible every 200.
		ghostsCheck = Bukkit.getServer().getScheduler().runTaskTimer(plugin, ghostsCheckTask, 40L, 40L);
		updateAllVisible = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new updateAllVisible(), 200L, 200L);

		// copyDefaults fills keys missing from the server's config.yml with the bundled defaults,
		// and saveConfig writes the merged result to disk.
		this.getConfig().options().copyDefaults(true);
		saveConfig();
		// With replace set to false an existing messages.yml is left as it is; loadConfiguration
		// then reads the file on disk into message.
		saveResource("messages.yml", false);
		message = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));
		
		if (Config.Update())
		{
			Updater updater = new Updater(plugin, "after-life", this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
			update = updater.getResult();
			// Results other than UPDATE_AVAILABLE and NO_UPDATE are kept in update but log
			// nothing.
			if (update == Updater.UpdateResult.UPDATE_AVAILABLE)
			{
				name = updater.getLatestVersionString();
				size = updater.getFileSize();

            	Bukkit.getLogger().info("There is a new update available!");
            	Bukkit.getLogger().info("File name: " + name);
            	Bukkit.getLogger().info("File size: " + size);
            }
        	else if (updater.getResult() == Updater.UpdateResult.NO_UPDATE)
            {
            	Bukkit.getLogger().info("You have the latest version of AfterLife. (Yay)");
            }
		}
		else
		{
			Bukkit.getLogger().info("WARNING: You have disabled update checking in the configuration file!");
			Bukkit.getLogger().info("This could be preventing you from downloading an important update.");
		}
		Bukkit.getLogger().info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
	}
	@Override
	public void onDisable() {
		for (Player p : Bukkit.getServer().getOnlinePlayers())
		{
			for (String strPlayer : ghosts)
			{
				Player player = Bukkit.getPlayer(strPlayer);
				p.showPlayer(player);
			}
		}
		Bukkit.broadcastMessage(ChatColor.GOLD + "All ghosts were forced visible by a reload!");
		// Teleporting and effect removal come before the clears below because both loops still
		// read ghosts and ghostsLocation.
		if (Config.humanTpDeathLoc())
		{
			for (String strPlayer : ghosts)
			{
				Player player = Bukkit.getPlayer(strPlayer);
				player.teleport(ghostsLocation.get(player.getName()));
			}
		}
		for (String strPlayer : ghosts)
		{
			Player player = Bukkit.getPlayer(strPlayer);
			for (PotionEffect effect : player.getActivePotionEffects())
		    {
				player.removePotionEffect(effect.getType());
		    }
		}
		
		ghosts.clear();
		ghostsLocation.clear();
		ghostsTime.clear();
		
	}
	public static void showPlayer(String playerName)
	{
		Player player = Bukkit.getPlayer(playerName);
		for (Player p : Bukkit.getServer().getOnlinePlayers())
		{
			p.showPlayer(player);
		}
	}
	public static void hidePlayer(String playerName)
	{
		Player player = Bukkit.getPlayer(playerName);
		for (Player p : Bukkit.getServer().getOnlinePlayers())
		{
			p.hidePlayer(player);
		}
	}
	
	
	/**
	 * Returning false tells Bukkit the command failed. This happens with more than one argument,
	 * an unknown subcommand, or a non-op using reload or report.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		PluginDescriptionFile pdfFile = this.getDescription();		
		
		if (cmd.getName().equalsIgnoreCase("afterlife")) 
		{	
			if (args.length == 0) 
			{
				sender.sendMessage(ChatColor.GOLD + "-=-=-=-=-=-After Life-=-=-=-=-=-");
				sender.sendMessage(ChatColor.GOLD + "/afterlife update" + ChatColor.GRAY + " Force update to the latest version.");
				sender.sendMessage(ChatColor.GOLD + "/afterlife version" + ChatColor.GRAY + " Display version information.");
				sender.sendMessage(ChatColor.GOLD + "/afterlife reload" + ChatColor.GRAY + " Reloads AfterLife settings from config.");
				sender.sendMessage(ChatColor.GOLD + "/afterlife report" + ChatColor.GRAY + " Used for debug purposes.");
				sender.sendMessage(ChatColor.GOLD + "-=-=-=-=-=-{ v" + pdfFile.getVersion() + " }-=-=-=-=-=-");
				return true;
			}
			else if (args.length == 1) // check subcommands, compared case-insensitively
			{
				if (args[0].equalsIgnoreCase("update"))
				{
					if (sender.isOp()) 
					{
						sender.sendMessage(ChatColor.GOLD + "Forcing update...");
						// NO_VERSION_CHECK asks the updater for the latest file without comparing
						// versions; only ops get this far.
						Updater updater = new Updater(this, "after-life", this.getFile(), Updater.UpdateType.NO_VERSION_CHECK, true);
						Updater.UpdateResult result = updater.getResult();
						switch(result)
			            {
				            case SUCCESS:
			                    sender.sendMessage(ChatColor.GOLD + "Awesome! New update downloaded!");
			                    sender.sendMessage(ChatColor.GOLD + "Please reload or restart the server to apply the downloaded update.");
			                    break;
			                case FAIL_DOWNLOAD:
			                	sender.sendMessage(ChatColor.GOLD + "Oh noes! Failed to download the new update!");
			                    sender.sendMessage(ChatColor.GOLD + "Please try again later or contact us if this keeps happening.");
			                    break;
			                case FAIL_DBO:
			                	sender.sendMessage(ChatColor.GOLD + "Oh noes! Failed to connect to dev.bukkit.org");
			                    sender.sendMessage(ChatColor.GOLD + "Please try again later or contact us if this keeps happening.");
			                    break;
			                default:
			                	sender.sendMessage(ChatColor.GOLD + "Oh noes! Unknown Error!");
			                    sender.sendMessage(ChatColor.GOLD + "Please try again later or contact us if this keeps happening.");
			                    break;
			            }
					}
					else
					{
						sender.sendMessage(ChatColor.DARK_RED + "You are not allowed to force AfterLife to update.");
					}
					return true;
				}
				else if (args[0].equalsIgnoreCase("version"))
				{
					sender.sendMessage(ChatColor.GOLD + "Running " + pdfFile.getName() + " v" + pdfFile.getVersion());
					// When checking was off at startup, update is null and this branch is skipped.
					// If reload then turned checking on, Config.Update() now reads true, so
					// neither notice is printed.
					if (update == Updater.UpdateResult.UPDATE_AVAILABLE)
					{
						sender.sendMessage("");
						sender.sendMessage(ChatColor.DARK_AQUA + "An new update is available: " + name + " (" + size + " bytes)");
						sender.sendMessage(ChatColor.DARK_AQUA + "Type '" + "/afterlife update" + "' if you would like to update.");
					} 
					else if (!Config.Update())
					{
						sender.sendMessage("");
						sender.sendMessage(ChatColor.AQUA + "You have update checking disabled for After Life!");
						sender.sendMessage(ChatColor.DARK_AQUA + "We recommend you enable update checking in the " + ChatColor.GOLD + "After Life" + ChatColor.DARK_AQUA + " config so you can be informed about important updates from us!");
					}
					
					return true;
				}
				
				else if (args[0].equalsIgnoreCase("reload"))
				{
					if (sender.isOp())
					{
						long startTime = System.currentTimeMillis();
						// Only config.yml is reread; message keeps the messages.yml contents
						// loaded in onEnable.
						this.reloadConfig();
						long endTime = System.currentTimeMillis();
						long duration = endTime - startTime;
						sender.sendMessage(ChatColor.AQUA + "Config file loaded from disk. " + ChatColor.DARK_AQUA + "(" + duration + "ms)");
						return true;
					}
					else
					{
						// No return follows, so control falls to the return false below.
						sender.sendMessage(ChatColor.DARK_RED + "You are not allowed to reload AfterLife's configuration file.");
					}
				}
				else if (args[0].equalsIgnoreCase("report"))
				{
					if (sender.isOp())
					{
						// The timer spans the header and Report.main, so duration mostly measures
						// the report call.
						long startTime = System.currentTimeMillis();
						
						sender.sendMessage(ChatColor.GOLD + "-=-=-=-=-=-After Life-=-=-=-=-=-");
						String Response = Report.main();
						sender.sendMessage(ChatColor.AQUA + "Response: " + ChatColor.DARK_AQUA + Response);
						
						long endTime = System.currentTimeMillis();
						long duration = endTime - startTime;
						sender.sendMessage(ChatColor.DARK_RED + "That file will magically disappear 1 hour from now.");
						sender.sendMessage(ChatColor.AQUA + "Report created and uploaded. " + ChatColor.GRAY + "(" + duration + "ms)");
						sender.sendMessage(ChatColor.GOLD + "-=-=-=-=-=-{ v" + pdfFile.getVersion() + " }-=-=-=-=-=-");
						
						Bukkit.getLogger().info(sender.getName() + " has generated a plugin report.");
						Bukkit.getLogger().info("It took " + duration + "ms, and has been uploaded at " + Response + " for 1 hour.");
						
						return true;
					}
					else
						sender.sendMessage(ChatColor.DARK_RED + "You are not allowed to peform debug actions on AfterLife.");
				}
			return false;
			}
			
		} 
		return false; 
	}
}
