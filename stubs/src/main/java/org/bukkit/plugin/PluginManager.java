/*
 * Hands each event to the matching @EventHandler methods in the order they were registered.
 */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/*
 * Stand-in for Bukkit's PluginManager: it hands each event to the @EventHandler methods that take
 * its type.
 */
public class PluginManager {

	private final List<Listener> listeners = new ArrayList<>();
	private final List<Method> handlers = new ArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				listeners.add(listener);
				handlers.add(method);
			}
		}
	}

	public void callEvent(Object event) throws Exception {
		for (int i = 0; i < handlers.size(); i++) {
			if (handlers.get(i).getParameterTypes()[0].isInstance(event)) {
				// A handler's exception propagates out wrapped in InvocationTargetException.
				// Bukkit logs it and carries on, and also orders handlers by priority, which this
				// stub ignores.
				handlers.get(i).invoke(listeners.get(i), event);
			}
		}
	}
}
