// Stand-in of the server: the scheduler, run one server tick at a time.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps tasks in a list; each tick() runs those that are due, then sets repeating ones to their
 * next tick and drops the rest.
 */
public class Scheduler implements BukkitScheduler {
    private final class Task implements BukkitTask {
        private final Consumer<BukkitTask> work;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(Consumer<BukkitTask> work, long delay, long period) {
            this.work = work;
            this.period = period;
            this.next = now + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final Consumer<Throwable> onError;
    private long now;

    public Scheduler(Consumer<Throwable> onError) {
        this.onError = onError;
    }

    private Task add(Consumer<BukkitTask> work, long delay, long period) {
        Task t = new Task(work, delay, period);
        tasks.add(t);
        return t;
    }

    /**
     * The plugin argument is ignored in this stub, unlike Bukkit, which refuses tasks from a
     * plug-in that is not enabled.
     */
    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(t -> task.run(), 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(t -> task.run(), delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(t -> task.run(), delay, Math.max(1, period));
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        add(task, delay, Math.max(1, period));
    }

    /** Runs every task that is due at this tick, in the order they were scheduled. */
    void tick(long tick) {
        now = tick;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.next > now) continue;
            try {
                t.work.accept(t);
            } catch (RuntimeException e) {
                onError.accept(e);
            }
            if (t.period > 0) t.next = now + t.period;
            else t.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
