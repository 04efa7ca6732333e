package org.bukkit;

/*
 * Stand-in for Bukkit's ChatColor: each colour stands in text as the section sign and its code.
 */
public enum ChatColor {
	RED('c'), BLUE('9'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
