// Stand-in for Bukkit's BukkitTask: a scheduled task that can be cancelled. Not the real API.
package org.bukkit.scheduler;

public final class BukkitTask {

    private final Runnable task;
    private final long period;
    private long wait;
    private boolean cancelled;

    BukkitTask(Runnable task, long delay, long period) {
        this.task = task;
        this.wait = delay;
        this.period = period;
    }

    void tick() {
        if (!cancelled && --wait <= 0) {
            wait = period;
            task.run();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
