// Stand-in for the Paper server: the server thread, which runs scheduled tasks at 20 ticks a second.
package stubserver;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class Scheduler implements BukkitScheduler {
    private static final long TICK_NANOS = 50_000_000L;

    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final Thread thread = new Thread(this::loop, "Server thread");
    private volatile long tick;
    private volatile boolean running = true;

    Scheduler() {
        thread.start();
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            tick++;
            for (Task task : tasks) {
                if (task.next <= tick) {
                    task.run();
                }
            }
            next += TICK_NANOS;
            LockSupport.parkNanos(next - System.nanoTime());
        }
    }

    /** Runs the action on the server thread and waits for it, as the server does with console input. */
    void runAndWait(Runnable action) {
        CompletableFuture.runAsync(action, getMainThreadExecutor(null)).join();
    }

    boolean isServerThread() {
        return Thread.currentThread() == thread;
    }

    void shutdown() throws InterruptedException {
        running = false;
        thread.join();
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0L);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1L, period));
    }

    @Override
    public Executor getMainThreadExecutor(Plugin plugin) {
        return task -> runTask(plugin, task);
    }

    /**
     * The plugin argument is never read, so the null that runAndWait and the StubServer
     * constructor pass is accepted; the real scheduler rejects a null or disabled plugin.
     */
    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, tick + Math.max(1L, delay), period);
        tasks.add(task);
        return task;
    }

    private final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private volatile long next;
        private volatile boolean cancelled;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        void run() {
            if (period > 0) {
                next += period;
            } else {
                tasks.remove(this);
            }
            if (cancelled) {
                return;
            }
            try {
                runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
