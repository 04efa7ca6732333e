/*
 * Registers itself for events when constructed. On every join it has the plugin seed the player's
 * world entries. On a death in a world listed under hardcore.tempBanWorlds or hardcore.banWorlds,
 * it bans the player from that world and its _nether and _the_end worlds, as timed minutes or
 * permanently, then saves both ban files.
 */
package io.github.Jalbedor.simpleWorldBan;

import java.io.IOException;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class simpleWorldBanListeners implements Listener {

	private simpleWorldBan plugin;
	
	public simpleWorldBanListeners(simpleWorldBan plugin) {
		this.plugin = plugin;
		// Registering in the constructor means creating the object in onEnable is all the setup it
		// needs.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler()
    public void onPlayerJoin(PlayerJoinEvent event) {
		plugin.initPlayerConfig(event.getPlayer().getName());
    }
	
	@EventHandler()
    public void onPlayerDeath(PlayerDeathEvent event) {
		 final List<String> tempBanWorlds = plugin.config.getConfigurationSection("hardcore").getStringList("tempBanWorlds");
		 final List<String> banWorlds = plugin.config.getConfigurationSection("hardcore").getStringList("banWorlds");
		 if(event.getEntity() instanceof Player) {
		 final String deathWorld = event.getEntity().getWorld().getName();
			 if (tempBanWorlds != null) {
				 if (tempBanWorlds.contains(deathWorld)) {
					 final int time = plugin.config.getConfigurationSection("hardcore").getInt("time");
					 plugin.tempBanned.set("Players." + event.getEntity().getName() +"."+ deathWorld, time);
					 // For a death in "hc" with time 30, the entries hc, hc_nether and hc_the_end
					 // are each set to 30.
					 plugin.tempBanned.set("Players." + event.getEntity().getName() +"."+ deathWorld + "_nether", time);
					 plugin.tempBanned.set("Players." + event.getEntity().getName() +"."+ deathWorld + "_the_end", time);
				 }
			 }
			  if (banWorlds != null) {
					if (banWorlds.contains(deathWorld)) {
						 plugin.banned.set("Players." + event.getEntity().getName() +"."+ deathWorld,true);
						 plugin.banned.set("Players." + event.getEntity().getName() +"."+ deathWorld + "_nether",true);
						 plugin.banned.set("Players." + event.getEntity().getName() +"."+ deathWorld + "_the_end",true);
					} 
				}	
		 }
	    // Both files are saved after every death, even when the world is on neither list.
	    try {
	 		plugin.banned.save(plugin.bannedFile);
	 	} catch (IOException e) {
	 			e.printStackTrace();
	 	}
		try {
			plugin.tempBanned.save(plugin.tempBannedFile);
		} catch (IOException e) {
					e.printStackTrace();
		}
	}
}
