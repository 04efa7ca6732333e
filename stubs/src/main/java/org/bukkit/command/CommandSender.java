package org.bukkit.command;

/*
 * Stand-in for Bukkit's CommandSender. As it stands it is the console, which has every permission
 * and prints what it is told; Player narrows both.
 */
public class CommandSender {

	private final String name;

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Colour codes are dropped, so that the printed line reads plainly.
	 */
	public void sendMessage(String message) {
		System.out.println(message.replaceAll("\u00A7.", ""));
	}

	public boolean hasPermission(String node) {
		return true;
	}
}
