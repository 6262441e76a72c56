// Stand-in for the Bukkit API: a point in the one world.
package org.bukkit;

public class Location {
	private double x, y, z;

	public Location(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Moves this location and returns it, as Bukkit's does. */
	public Location add(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public Location clone() {
		return new Location(x, y, z);
	}

	/**
	 * Bukkit's form also names world, yaw and pitch.
	 */
	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
