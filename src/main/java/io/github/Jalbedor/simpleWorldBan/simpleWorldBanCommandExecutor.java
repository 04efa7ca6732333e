/*
 * Handles the /swb command: help, check, setrespawn, and pardon, ban and tempban, which take a
 * player and a world. Each subcommand except help needs its own simpleWorldBan node or
 * simpleWorldBan.* through the plugin's static Vault permission. Changes go straight into the
 * plugin's in-memory configurations, and the changed file is saved at once. The plugin's 40-tick
 * check then enforces them; bans and pardons are accepted only for online targets.
 */
package io.github.Jalbedor.simpleWorldBan;

import java.io.IOException;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class simpleWorldBanCommandExecutor implements CommandExecutor{
	
	private final simpleWorldBan plugin;
	
	public simpleWorldBanCommandExecutor(simpleWorldBan plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Returning false here and in the fall-through cases makes Bukkit show the command's usage
		// text.
		if (!cmd.getName().equalsIgnoreCase("swb")) {
			return false;
		}
		if(args.length > 0) {
			if (args[0].equalsIgnoreCase("help")) {
				plugin.printHelp(sender);
				return true;
			}
			if (args[0].equalsIgnoreCase("check")) {
				if (simpleWorldBan.perm.has(sender, "simpleWorldBan.check") ||  simpleWorldBan.perm.has(sender, "simpleWorldBan.*")) {
					// The console, or a player without a tempBanned section, has no entry under
					// its own name and ends here.
					if (plugin.tempBanned.getConfigurationSection("Players." + sender.getName()) == null) {
						sender.sendMessage(ChatColor.RED + "Only a player can use this command!");
						return false;
					}
					final Set<String> worldKeys = plugin.tempBanned.getConfigurationSection("Players." + sender.getName()).getKeys(false);
	    			final String[] worldList = worldKeys.toArray(new String[worldKeys.size()]);
					int c;
					int shown = 0;
					// Only positive minutes are listed; shown counts them, so the "not banned"
					// line appears when every entry is 0.
					for(c = 0; c < worldList.length;c++) { 
						final int time = plugin.tempBanned.getConfigurationSection("Players." + sender.getName() ).getInt(worldList[c]);
						if (time > 0) {
							sender.sendMessage(ChatColor.RED + "in world " + ChatColor.RED + worldList[c] + " you have " + ChatColor.GREEN + time + ChatColor.RED + " minutes left!");
							shown++;
						}
						}
					if (shown == 0) {
						sender.sendMessage(ChatColor.GREEN + "You are not temporarily banned from any worlds!");
					}
					return true;
				} else {
					sender.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
				}	
			} else if (args[0].equalsIgnoreCase("setrespawn")){
				if (simpleWorldBan.perm.has(sender, "simpleWorldBan.setrespawn") ||  simpleWorldBan.perm.has(sender, "simpleWorldBan.*")) {
					// The sender is looked up as an online player by name, which fails for the
					// console.
					if (Bukkit.getPlayer(sender.getName()) == null) {
						sender.sendMessage(ChatColor.RED + "Only a player can use this command!");
						return false;
					}
					World world = Bukkit.getPlayer(sender.getName()).getLocation().getWorld();
			       	double x = Bukkit.getPlayer(sender.getName()).getLocation().getX();
			        double y = Bukkit.getPlayer(sender.getName()).getLocation().getY();
			        double z = Bukkit.getPlayer(sender.getName()).getLocation().getZ();
			        // A new location is built from the player's world and coordinates only, so the
			        // stored respawn point has no facing direction.
			        final Location respawn = new Location(world, x, y, z);
			        plugin.config.set("respawn.world", respawn.getWorld().getName());
			        plugin.config.set("respawn.x", respawn.getX());
			        plugin.config.set("respawn.y", respawn.getY());
			        plugin.config.set("respawn.z", respawn.getZ());
			        // Storing spawnSet in config matters because the 40-tick task reloads the
			        // field from this value.
			        plugin.config.set("respawn.spawnSet", true);
			        try {
			        	plugin.config.save(plugin.configFile);
			        } catch (IOException e) {
			        	e.printStackTrace();
			        }
			        plugin.spawnSet = true;
			        sender.sendMessage(ChatColor.GREEN + "respawn point set!");
			        return true;
				} else {
					sender.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
				}
			}	
			// args[1] is the target player and args[2] the world name; the world name is used as
			// given, without checking that it exists.
			if (args.length > 2) {
				// The target is found in any letter case, but the files are keyed by the player's
				// own name.
				if (plugin.isPlayerOnline(args[1])) {
					args[1] = Bukkit.getPlayerExact(args[1]).getName();
				}
				if (args[0].equalsIgnoreCase("pardon")){
					if (simpleWorldBan.perm.has(sender, "simpleWorldBan.pardon") ||  simpleWorldBan.perm.has(sender, "simpleWorldBan.*")) {
						if (plugin.isPlayerOnline(args[1])) {
					  	   	final Set<String> bannedWorlds = plugin.banned.getConfigurationSection("Players." + args[1]).getKeys(false);
						   	final Set<String> tempBannedWorlds = plugin.tempBanned.getConfigurationSection("Players." + args[1]).getKeys(false);
					
						   	// This tests key presence, not value. Because initPlayerConfig gives
						   	// every loaded world a key, this message appears only for a world name
						   	// that the player has no entry for.
						   	if (!bannedWorlds.contains(args[2]) && !tempBannedWorlds.contains(args[2])) {
				        	   sender.sendMessage(ChatColor.RED + "Player was not banned in this world!");
				        	   return false;
						   	}
						   	// A pardon writes 0 or false instead of removing the key, so the world
						   	// stays listed for later checks.
						   	if (tempBannedWorlds.contains(args[2])) {
						   		plugin.tempBanned.set("Players." + args[1] + "." + args[2], 0);
						   		try {
						        	plugin.tempBanned.save(plugin.tempBannedFile);
						         } catch (IOException e) {
					            	e.printStackTrace();
					             }
						   	}
						   	if (bannedWorlds.contains(args[2])) {
						   		plugin.banned.set("Players." + args[1] + "." + args[2], false);
								try {
					            	plugin.banned.save(plugin.bannedFile);
						        } catch (IOException e) {
				            		e.printStackTrace();
				        		}
						   	}
						sender.sendMessage(ChatColor.GREEN + "Player was successfully pardoned!");
						return true;
						} else {
					  	   	sender.sendMessage(ChatColor.RED + "No player with that name is currently online!");
					  	   	return false;
					  	 }	
				} else {
					sender.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
				}
			} else if (args[0].equalsIgnoreCase("ban")) {
				if (simpleWorldBan.perm.has(sender, "simpleWorldBan.ban") ||  simpleWorldBan.perm.has(sender, "simpleWorldBan.*")) {
					if (plugin.isPlayerOnline(args[1])) {
						// This bans the single named world only, unlike a death ban, which also
						// covers the _nether and _the_end worlds.
						plugin.banned.set("Players." + args[1] + "." + args[2],true);
						try {
				    		plugin.banned.save(plugin.bannedFile);
				    	} catch (IOException e) {
				 			e.printStackTrace();
				 		}
						sender.sendMessage(ChatColor.RED + "Player has been banned from " + ChatColor.GREEN + args[2]);
						return true;
					} else {
				  	   	 sender.sendMessage(ChatColor.RED + "No player with that name is currently online!");
				  	   	 return false;
				  	}
				} else {
					sender.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
			  	}			
		    } else if (args[0].equalsIgnoreCase("tempban")) {
		    	if (simpleWorldBan.perm.has(sender, "simpleWorldBan.tempban") ||  simpleWorldBan.perm.has(sender, "simpleWorldBan.*")) {
		    		if (plugin.isPlayerOnline(args[1])) {
		    			// Uses the same hardcore.time minute count that a death in a timed-ban
		    			// world sets.
		    			final int time = plugin.config.getConfigurationSection("hardcore").getInt("time");
		    			plugin.tempBanned.set("Players." + args[1] + "." + args[2], time);
		    			try {
			    			plugin.tempBanned.save(plugin.tempBannedFile);
			    		} catch (IOException e) {
			 				e.printStackTrace();
			 			}
			    		sender.sendMessage(ChatColor.RED + "Player has been temporarily banned from " + ChatColor.GREEN + args[2]);
			    		return true;
			    	} else {
			    		 sender.sendMessage(ChatColor.RED + "No player with that name is currently online!");
				  	   	 return false;
			    	}
		    	} else {
		    		sender.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
		    	}
		    }	
			// Reached only when no branch above returned, such as an unknown subcommand or a
			// denied permission, and help is printed only when four or more arguments were given.
			if (args.length > 3) {
				plugin.printHelp(sender);
				return false;
			}
			}
		}
		return false;
	}
}
