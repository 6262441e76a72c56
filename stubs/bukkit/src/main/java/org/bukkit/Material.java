// Stand-in for the Bukkit API: the block types the plug-in and the console name.
package org.bukkit;

public enum Material {
	STONE, CHEST, FURNACE, ENDER_CHEST
}
