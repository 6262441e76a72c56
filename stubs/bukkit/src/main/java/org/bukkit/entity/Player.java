// Stand-in for the Bukkit API: an online player. It keeps what it is sent, whom it can see, its
// location and its potion effects, and prints each change.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender, Entity {
	private final String name;
	private final boolean op;
	private Location location;
	private final Set<String> hidden = new HashSet<String>();
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<PotionEffectType, PotionEffect>();
	public final List<String> received = new ArrayList<String>();

	public Player(String name, boolean op, Location location) {
		this.name = name;
		this.op = op;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void sendMessage(String message) {
		received.add(message);
		Bukkit.getServer().print("[" + name + "] " + message);
	}

	public boolean canSee(Player other) {
		return !hidden.contains(other.getName());
	}

	/** Hiding or showing oneself does nothing, as on a real server. */
	public void hidePlayer(Player other) {
		if (other != this && hidden.add(other.getName()))
			Bukkit.getServer().print(name + " can no longer see " + other.getName());
	}

	public void showPlayer(Player other) {
		if (hidden.remove(other.getName()))
			Bukkit.getServer().print(name + " can see " + other.getName());
	}

	public Location getLocation() {
		return location.clone();
	}

	/**
	 * This is the server's one world, whatever the location; in Bukkit it is the world the player
	 * is in.
	 */
	public World getWorld() {
		return Bukkit.getServer().getWorld();
	}

	/**
	 * This always succeeds, while Bukkit returns false when a teleport fails.
	 */
	public boolean teleport(Location to) {
		location = to.clone();
		Bukkit.getServer().print(name + " teleported to " + to);
		return true;
	}

	public boolean addPotionEffect(PotionEffect effect) {
		effects.put(effect.getType(), effect);
		Bukkit.getServer().print(name + " gets effect " + effect.getType());
		return true;
	}

	public void removePotionEffect(PotionEffectType type) {
		if (effects.remove(type) != null)
			Bukkit.getServer().print(name + " loses effect " + type);
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<PotionEffect>(effects.values());
	}
}
