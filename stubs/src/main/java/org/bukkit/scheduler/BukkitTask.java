// Stand-in of the server API: a scheduled piece of work.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
