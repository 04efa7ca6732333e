package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/*
 * Stand-in for a Bukkit player: it has the permission nodes granted to it and no others, and
 * prints what it is told and where it is teleported, with its name.
 */
public class Player extends CommandSender {

	public final Set<String> permissions = new HashSet<>();
	private Location location;

	public Player(String name, Location location) {
		super(name);
		this.location = location;
	}

	@Override
	public boolean hasPermission(String node) {
		return permissions.contains(node);
	}

	@Override
	public void sendMessage(String message) {
		super.sendMessage(getName() + " is told: " + message);
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * A copy: changing it does not move the player.
	 */
	public Location getLocation() {
		return location.clone();
	}

	public void teleport(Location to) {
		location = to.clone();
		System.out.println(getName() + " is teleported to " + to);
	}
}
