// Stand-in for the Bukkit API: loads plug-in jars, enables and disables them, and runs the
// @EventHandler methods of registered listeners in priority order.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Server server;
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Object[]> handlers = new ArrayList<Object[]>(); // plugin, listener, method

	public PluginManager(Server server) {
		this.server = server;
	}

	public JavaPlugin loadPlugin(File jar) throws Exception {
		byte[] yml = JavaPlugin.readResource(jar, "plugin.yml");
		// Bukkit throws InvalidDescriptionException here instead.
		if (yml == null)
			throw new IllegalArgumentException(jar + " holds no plugin.yml");
		PluginDescriptionFile description = new PluginDescriptionFile(new String(yml, StandardCharsets.UTF_8));
		ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(server, jar, description);
		plugins.add(plugin);
		return plugin;
	}

	/**
	 * This returns the live list, while Bukkit returns a Plugin array.
	 */
	public List<JavaPlugin> getPlugins() {
		return plugins;
	}

	/**
	 * This runs onEnable even when already enabled, which Bukkit skips.
	 */
	public void enablePlugin(JavaPlugin plugin) {
		server.getLogger().info("Enabling " + plugin.getDescription().getName());
		plugin.onEnable();
	}

	public void disablePlugin(JavaPlugin plugin) {
		server.getLogger().info("Disabling " + plugin.getDescription().getName());
		plugin.onDisable();
		server.getScheduler().cancelTasks(plugin);
		for (Iterator<Object[]> it = handlers.iterator(); it.hasNext();)
			if (it.next()[0] == plugin)
				it.remove();
	}

	/**
	 * Only public methods are scanned and enablement is not checked; Bukkit also scans declared
	 * methods and rejects a disabled plugin.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.getAnnotation(EventHandler.class) != null && method.getParameterTypes().length == 1)
				handlers.add(new Object[] { plugin, listener, method });
	}

	public void callEvent(Event event) {
		for (EventPriority priority : EventPriority.values())
			for (Object[] handler : new ArrayList<Object[]>(handlers)) {
				Method method = (Method) handler[2];
				if (method.getAnnotation(EventHandler.class).priority() == priority
						&& method.getParameterTypes()[0].isInstance(event))
					invoke(method, handler[1], event);
			}
		if (event.isCancelled())
			server.print(event.getClass().getSimpleName() + " cancelled");
	}

	private void invoke(Method method, Object listener, Event event) {
		try {
			method.invoke(listener, event);
		} catch (InvocationTargetException e) {
			server.getLogger().severe("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
