package org.bukkit.command;

/*
 * Stand-in for Bukkit's PluginCommand: a command from a plugin.yml, run by the executor the plug-in
 * sets.
 */
public class PluginCommand extends Command {

	private final String usage;
	private CommandExecutor executor;

	public PluginCommand(String name, String usage) {
		super(name);
		this.usage = usage;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/**
	 * The usage line goes to the sender when the executor returns false, or none is set.
	 */
	public void execute(CommandSender sender, String label, String[] args) {
		if (executor == null || !executor.onCommand(sender, this, label, args)) {
			sender.sendMessage(usage);
		}
	}
}
