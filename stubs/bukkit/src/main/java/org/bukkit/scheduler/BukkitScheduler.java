// Stand-in for the Bukkit API: runs tasks on the host's ticks, in the order they fall due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<BukkitTask> tasks = new ArrayList<BukkitTask>();
	private long tick;
	private int lastId;

	public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		return runTaskTimer(plugin, task, delay, 0);
	}

	public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		BukkitTask scheduled = new BukkitTask(++lastId, plugin, task, tick + Math.max(delay, 1), period);
		tasks.add(scheduled);
		return scheduled;
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		return runTaskTimer(plugin, task, delay, period).getTaskId();
	}

	public void cancelTasks(JavaPlugin plugin) {
		for (Iterator<BukkitTask> it = tasks.iterator(); it.hasNext();)
			if (it.next().owner == plugin)
				it.remove();
	}

	/** One server tick: runs every task due now; repeating ones are put back, the rest dropped. */
	public void tick() {
		tick++;
		for (BukkitTask task : new ArrayList<BukkitTask>(tasks)) {
			if (task.due != tick || !tasks.contains(task))
				continue;
			// Period 0 runs once here; Bukkit repeats it every tick.
			if (task.period > 0)
				task.due += task.period;
			else
				tasks.remove(task);
			task.task.run();
		}
	}
}
