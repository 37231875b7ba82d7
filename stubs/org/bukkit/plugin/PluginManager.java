// Stand-in for part of the Paper API (stubs/), not the real one: the server's event dispatch.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler spec) {}

    /** In priority order, and in order of registration within one priority. */
    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(final Listener listener, final JavaPlugin plugin) {
        for (final Method method : listener.getClass().getMethods()) {
            final EventHandler spec = method.getAnnotation(EventHandler.class);
            if (spec != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method, spec));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.spec().priority()));
    }

    /** Calls each handler whose parameter accepts the event, passing over cancelled events where ignoreCancelled is set. */
    public void callEvent(final Event event) {
        for (final Handler h : List.copyOf(handlers)) {
            if (h.method().getParameterTypes()[0].isInstance(event) && !(h.spec().ignoreCancelled() && event.isCancelled())) {
                try {
                    h.method().invoke(h.listener(), event);
                } catch (final ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
                }
            }
        }
    }

    /** What the server does when the plug-in is disabled. */
    public void unregisterAll() {
        handlers.clear();
    }
}
