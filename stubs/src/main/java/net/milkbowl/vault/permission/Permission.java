package net.milkbowl.vault.permission;

import org.bukkit.command.CommandSender;

/*
 * Stand-in for Vault's Permission service, as a permission plug-in provides it: it answers from
 * the sender's own permissions.
 */
public class Permission {

	public boolean has(CommandSender sender, String permission) {
		return sender.hasPermission(permission);
	}
}
