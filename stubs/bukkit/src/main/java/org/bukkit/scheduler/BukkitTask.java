// Stand-in for the Bukkit API: a task waiting in the scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
	final int id;
	final JavaPlugin owner;
	final Runnable task;
	final long period;
	long due;

	BukkitTask(int id, JavaPlugin owner, Runnable task, long due, long period) {
		this.id = id;
		this.owner = owner;
		this.task = task;
		this.due = due;
		this.period = period;
	}

	public int getTaskId() {
		return id;
	}
}
