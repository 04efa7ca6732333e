/*
 * Runs repeating tasks on counted ticks.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/*
 * Stand-in for Bukkit's scheduler: repeating tasks run by the server's ticks, 20 a second.
 */
public class BukkitScheduler {

	private record Task(Runnable runnable, long firstTick, long period) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;

	public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		// A delay of 0 puts the first run one full period away: with period 20, it first runs on
		// tick 20. Bukkit runs such a task on the next tick. A period of 0 fails here when taking
		// the modulo.
		tasks.add(new Task(task, currentTick + delay, period));
	}

	public void tick() {
		currentTick++;
		for (Task task : tasks) {
			if (currentTick >= task.firstTick && (currentTick - task.firstTick) % task.period == 0) {
				task.runnable.run();
			}
		}
	}
}
