// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();

    boolean isCancelled();
}
