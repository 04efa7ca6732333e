package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

/*
 * Stand-in for Bukkit's JavaPlugin: the base of a plug-in's main class, which the server makes
 * from plugin.yml's main, enables and disables.
 */
public abstract class JavaPlugin {

	private Server server;
	private File dataFolder;

	public final void init(Server server, File dataFolder) {
		this.server = server;
		this.dataFolder = dataFolder;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/**
	 * A file bundled in the plug-in's jar, or null.
	 */
	public InputStream getResource(String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}

	public PluginCommand getCommand(String name) {
		return server.getPluginCommand(name);
	}
}
