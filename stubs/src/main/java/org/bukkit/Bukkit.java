/*
 * Holds the server that Server's constructor sets and passes each static lookup to it.
 */
package org.bukkit;

import org.bukkit.entity.Player;

/*
 * Stand-in for Bukkit's static gateway to the running server.
 */
public final class Bukkit {

	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	/**
	 * Matches only a whole name, in any letter case. Bukkit's getPlayer also falls back to a
	 * player whose name starts with the text given.
	 */
	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	public static Player getPlayerExact(String name) {
		return server.getPlayerExact(name);
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}
}
