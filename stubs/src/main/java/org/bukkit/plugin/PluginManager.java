// Stand-in of the server API: hands each event to every registered @EventHandler method that takes it.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Listener listener, Method method) {
    }

    private final List<Handler> handlers = new ArrayList<>();
    private final Consumer<Throwable> onError;

    /** onError hears what a handler throws; like the server, the event still goes on to the rest. */
    public PluginManager(Consumer<Throwable> onError) {
        this.onError = onError;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        Method[] methods = listener.getClass().getMethods();
        java.util.Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method m : methods) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, m));
            }
        }
    }

    public <T extends Event> T callEvent(T event) {
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                onError.accept(e.getCause());
            } catch (IllegalAccessException e) {
                onError.accept(e);
            }
        }
        return event;
    }
}
