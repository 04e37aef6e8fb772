// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.scheduler;

import java.util.concurrent.Executor;

import org.bukkit.plugin.Plugin;

/** Delays and periods are in ticks, 20 to a second; a delay below one tick means the next tick. */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** Runs each task it is given on the next tick. */
    Executor getMainThreadExecutor(Plugin plugin);
}
