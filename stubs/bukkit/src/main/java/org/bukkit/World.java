// Stand-in for the Bukkit API: the one world; it prints the effects and sounds played in it.
package org.bukkit;

public class World {
	public <T> void playEffect(Location location, Effect effect, T data) {
		Bukkit.getServer().print("effect " + effect + " (" + data + ") at " + location);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		Bukkit.getServer().print("sound " + sound + " at " + location);
	}
}
