// Stand-in for Bukkit's PluginManager: @EventHandler methods registered and called by priority.
// Not the real API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {

    private record Registration(Listener listener, Method method, EventHandler handler) {
    }

    private final List<Registration> registrations = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                registrations.add(new Registration(listener, method, handler));
            }
        }
        // A stable sort keeps registration order within one priority.
        registrations.sort(Comparator.comparing(r -> r.handler().priority()));
    }

    /** Calls each handler of the event's type; ignoreCancelled ones are skipped once it is cancelled. */
    public void callEvent(Event event) {
        for (Registration r : List.copyOf(registrations)) {
            if (!r.method().getParameterTypes()[0].isInstance(event)
                    || (r.handler().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled())) {
                continue;
            }
            try {
                r.method().invoke(r.listener(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not pass event to " + r.method(), e);
            }
        }
    }
}
