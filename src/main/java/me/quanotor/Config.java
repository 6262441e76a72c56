/*
 * Exposes config.yml settings as static getters that the rest of the plugin calls instead of
 * reading the configuration itself. Each getter reads Main.plugin's configuration at call time, so
 * Main.onEnable must assign Main.plugin before any getter runs. Nothing is cached, so values
 * changed by /afterlife reload apply on the next call. Each boolean getter returns true only when
 * getBoolean reports true for its one fixed key.
 */
package me.quanotor;

import org.bukkit.plugin.java.JavaPlugin;

public class Config extends JavaPlugin {
	
	/**
	 * Main.onEnable reads this to decide whether to query the updater, and the version subcommand
	 * reads it to show the disabled-checking notice; a key absent from the file and its defaults
	 * reads as false.
	 */
	public static boolean Update() 
	{
		if (Main.plugin.getConfig().getBoolean("updateCheck")) 
		{
	    	return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("updateCheck"))
		{
			return false;
		}
		return false;
	}
	/**
	 * getLong gives a primitive that is boxed here, so a missing key returns 0 rather than null.
	 */
	public static Long ghostLifespan()
	{
		return Main.plugin.getConfig().getLong("ghosts.lifespan");
	}
	
	/**
	 * All the boolean getters below share this pattern: true only when getBoolean reports true for
	 * the key, otherwise false.
	 */
	public static boolean pickupItems() 
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.pickupitems")) 
		{
	    	return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.pickupitems"))
		{
			return false;
		}
		return false;
	}
	public static boolean dropItems() 
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.dropitems")) 
		{
	    	return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.dropitems"))
		{
			return false;
		}
		return false;
	}
	/**
	 * Bukkit configuration paths are case-sensitive, so the mixed-case keys under ghosts.allow
	 * must match exactly in config.yml or they read as false.
	 */
	public static boolean openChests() 
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.allow.openChests")) 
		{
	    	return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.openChests"))
		{
			return false;
		}
		return false;
	}
	public static boolean openFurnaces() 
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.allow.openFurnaces")) 
		{
	    	return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.openFurnaces"))
		{
			return false;
		}
		return false;
	}
	public static boolean openEnderChests() 
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.allow.openEnderChests")) 
		{
	    	return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.openEnderChests"))
		{
			return false;
		}
		return false;
	}
	public static boolean placeBlocks() 
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.allow.placeBlocks")) 
		{
	    	return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.placeBlocks"))
		{
			return false;
		}
		return false;
	}
	public static boolean breakBlocks() 
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.allow.breakBlocks")) 
		{
	    	return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.breakBlocks"))
		{
			return false;
		}
		return false;
	}
	
	public static boolean allowChat() 
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.allow.chat")) 
		{
	    	return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.chat"))
		{
			return false;
		}
		return false;
	}
	public static boolean allowPvP() 
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.allow.PvP")) 
		{
	    	return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.allow.PvP"))
		{
			return false;
		}
		return false;
	}
	
	public static boolean effectSmoke()
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.effects.smoke"))
		{
			return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.effects.smoke"))
		{
			return false;
		}
		return false;
	}
	public static boolean effectThickSmoke()
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.effects.thickSmoke"))
		{
			return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.effects.thickSmoke"))
		{
			return false;
		}
		return false;
	}
	/**
	 * This key is all lower case (stonebreak), unlike the camel-case thickSmoke above, and must be
	 * spelled that way in config.yml.
	 */
	public static boolean effectStoneBreak()
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.effects.stonebreak"))
		{
			return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.effects.stonebreak"))
		{
			return false;
		}
		return false;
	}
	
	/**
	 * Main.onDisable checks this to decide whether ghosts are teleported to their stored
	 * ghostsLocation entry before the plugin's state is cleared.
	 */
	public static boolean humanTpDeathLoc()
	{
		if (Main.plugin.getConfig().getBoolean("humans.teleportToDeathLoc"))
		{
			return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("humans.teleportToDeathLoc"))
		{
			return false;
		}
		return false;
	}
	/**
	 * The key sits directly under ghosts, not under ghosts.effects like the effect getters around
	 * it.
	 */
	public static boolean sneakSound()
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.soundOnSneak"))
		{
			return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.soundOnSneak"))
		{
			return false;
		}
		return false;
	}
	public static boolean effectBlindness()
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.effects.blindness"))
		{
			return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.effects.blindness"))
		{
			return false;
		}
		return false;
	}
	public static boolean effectSlowness()
	{
		if (Main.plugin.getConfig().getBoolean("ghosts.effects.slowness"))
		{
			return true;
		}
		else if (!Main.plugin.getConfig().getBoolean("ghosts.effects.slowness"))
		{
			return false;
		}
		return false;
	}
}
