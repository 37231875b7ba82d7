// Stand-in for part of the Paper API (stubs/), not the real one: timers run on the stand-in server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private static final List<BukkitRunnable> timers = new ArrayList<>();
    private long wait;
    private long period;

    /** Runs after delay ticks, then every period ticks. */
    public void runTaskTimer(final JavaPlugin plugin, final long delay, final long period) {
        this.wait = delay;
        this.period = period;
        timers.add(this);
    }

    /** One server tick: runs every timer that is due. */
    public static void tick() {
        for (final BukkitRunnable timer : List.copyOf(timers)) {
            if (timer.wait-- <= 0) {
                timer.wait = timer.period - 1;
                timer.run();
            }
        }
    }

    /** What the server does when the plug-in is disabled. */
    public static void cancelAll() {
        timers.clear();
    }
}
