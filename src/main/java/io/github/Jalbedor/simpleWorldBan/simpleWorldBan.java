/*
 * Runs a per-world ban plugin that keeps three YAML files, config, permanent bans and timed bans,
 * in memory and keyed as "Players.<name>.<world>". On enable it copies bundled defaults for any
 * missing file, then loads all three. After that it hooks the Vault permission service, registers
 * the listener and the command executor, and starts two repeating tasks; the listener and command
 * executor read and write these fields directly. Every 40 ticks, non-exempt online players
 * standing in a world marked true in banned, or with minutes above 0 in tempBanned, are teleported
 * to the stored respawn point. Every saveInterval minutes, each timed ban drops by that many
 * minutes and the timed-ban file is saved.
 */
package io.github.Jalbedor.simpleWorldBan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class simpleWorldBan extends JavaPlugin {
	
	/**
	 * File handles inside the plugin's data folder; they must be set before firstRun and
	 * loadYamls, which both read them.
	 */
	File bannedFile, tempBannedFile, configFile;
	/**
	 * banned holds a boolean per player and world, tempBanned holds the minutes left per player
	 * and world, and config holds the respawn, saveInterval and hardcore sections.
	 */
	FileConfiguration banned, tempBanned, config;
	/**
	 * Mirrors "respawn.spawnSet" from the in-memory config; it is reread every 40 ticks, set true
	 * by setrespawn and set false by checkAllowedPos when no respawn world is stored.
	 */
	public Boolean spawnSet = false;
	// Set once all three files have loaded. Until then nothing is saved over them.
	boolean loaded = false;
	private simpleWorldBanCommandExecutor simpleWorldBanCommand;
	/**
	 * Static so the command executor can reach it through the class; it stays null when no Vault
	 * permission provider is registered.
	 */
	public static Permission perm = null;
	
	@Override
	public void onDisable() {
		if (loaded) {
			saveYamls();
		}
		getServer().getConsoleSender().sendMessage("[simpleWorldBan] Disabled!");
	}

	/**
	 * The order matters: files must exist before loading, and the listener, command and tasks are
	 * created only after loading, so they never act on empty configurations.
	 */
	public void onEnable() {
		bannedFile = new File(getDataFolder(), "banned.yml");
		tempBannedFile = new File(getDataFolder(), "tempBanned.yml");
		configFile = new File(getDataFolder(), "config.yml");
		// A failure here is only printed; a file that is still missing then makes loadYamls throw,
		// since loading an absent file fails.
		try {
			firstRun();
		} catch (Exception e) {
			e.printStackTrace();
		}
		banned = new YamlConfiguration(); 
		tempBanned = new YamlConfiguration();
		config = new YamlConfiguration();
		loadYamls();
		setupPermissions();
		final int saveInterval = config.getConfigurationSection("config").getInt("saveInterval");
		// saveInterval is in minutes, and a minute is 20 ticks per second times 60, so a
		// saveInterval of 5 gives 6000 ticks.
		final int saveIntervalTicks = saveInterval*20*60;
		getServer().getConsoleSender().sendMessage("[simpleWorldBan] Enabled!");
		new simpleWorldBanListeners(this);
		simpleWorldBanCommand = new simpleWorldBanCommandExecutor(this);
		getCommand("swb").setExecutor(simpleWorldBanCommand);
		// Runs after 40 ticks and then every 40 ticks, about every two seconds at the normal 20
		// ticks per second.
		getServer().getScheduler().runTaskTimer(this, new Runnable() {	
			public void run() {
				spawnSet = config.getConfigurationSection("respawn").getBoolean("spawnSet");
				checkAllowedPos();
			}
		}	, 40, 40);
		getServer().getScheduler().runTaskTimer(this, new Runnable() {
			public void run() {
				// Subtracts the same minute count as the task period, so the stored ban times keep
				// counting down in real minutes.
				adjustTimeLeft(saveInterval);
				if(!spawnSet) {
					Bukkit.getServer().getConsoleSender().sendMessage("[simpleWorldBan]" + ChatColor.RED + " respawn point not set!!! use /swb setrespawn" );
		    	}
			}
		}, saveIntervalTicks, saveIntervalTicks);	
	}
	
	/**
	 * Each default is copied only when its target file is absent, so edited files are kept; mkdirs
	 * creates the data folder on first start.
	 */
	private void firstRun() throws Exception {
		    if(!configFile.exists()){
		        configFile.getParentFile().mkdirs();
		        copy(getResource("config.yml"), configFile);
		    }
		    if (!bannedFile.exists()) {
		    	bannedFile.getParentFile().mkdirs();
		    	copy(getResource("banned.yml"), bannedFile);
		    }
		    if (!tempBannedFile.exists()) {	
		    	tempBannedFile.getParentFile().mkdirs();
		    	copy(getResource("tempBanned.yml"), tempBannedFile);
		    }
	}
	 
	/**
	 * Copies in 1 KB chunks until read reports end of stream; errors are printed and not rethrown,
	 * so firstRun carries on to the next file.
	 */
	private void copy(InputStream in, File file) {
		    try {
		        OutputStream out = new FileOutputStream(file);
		        byte[] buf = new byte[1024];
		        int len;
		        while((len=in.read(buf))>0) {
		            out.write(buf,0,len);
		        }
		        out.close();
		        in.close();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
	} 
	
	/**
	 * Saves run in order config, banned, tempBanned; an IOException from one skips the saves after
	 * it.
	 */
	public void saveYamls() {
		try {
			config.save(configFile);
			banned.save(bannedFile);
			tempBanned.save(tempBannedFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void loadYamls() {
		try {
			config.load(configFile);
			banned.load(bannedFile);
			tempBanned.load(tempBannedFile);
			loaded = true;
		} catch (Exception e) {
			// A file that does not load stops onEnable, so its empty config never replaces it.
			throw new IllegalStateException(e);
		}
	}

/**
 * Snapshots the online players' names first, then looks each player up again by that name for
 * every check.
 */
public void checkAllowedPos() {
	    List<String> playerList = new ArrayList<String>();
	    for(Player player:Bukkit.getServer().getOnlinePlayers()) {
	    		playerList.add(player.getName());
	    }
	    final String[] players = playerList.toArray(new String[playerList.size()]);
	    for(int c = 0; c < players.length;c++) {
	    	Player p = Bukkit.getServer().getPlayer(players[c]);
	        if(  perm.has(p, "simpleWorldBan.exempt") || perm.has(p, "simpleWorldBan.*")) {
	         continue;
	        }
	    	final String currentWorld = Bukkit.getServer().getPlayer(players[c]).getWorld().getName();
	    	// Both look-ups assume the player already has a section, which initPlayerConfig
	    	// creates when the player joins.
	    	final Set<String> bannedWorlds = banned.getConfigurationSection("Players." + players[c]).getKeys(false);
	    	final Set<String> tempBannedWorlds = tempBanned.getConfigurationSection("Players." + players[c]).getKeys(false);
	    	// Starts from the player's own location, so yaw and pitch are kept and only the world
	    	// and coordinates are replaced.
	    	final Location respawn = Bukkit.getServer().getPlayer(players[c]).getLocation();
	    	final String worldName = config.getConfigurationSection("respawn").getString("world");
	    	// Key presence is checked first, then the value: a world stored as false does not
	    	// teleport, and only true does.
	    	if (bannedWorlds.contains(currentWorld)) {
	    		// Without a respawn world the whole pass ends here, so the remaining players in
	    		// the snapshot wait for the next run.
	    		if(worldName == null) {
	    			spawnSet = false;
	    			return;
	    		}
	    		respawn.setWorld(Bukkit.getWorld(worldName));
	    		respawn.setX(config.getConfigurationSection("respawn").getDouble("x"));
	    		respawn.setY(config.getConfigurationSection("respawn").getDouble("y"));
			    respawn.setZ(config.getConfigurationSection("respawn").getDouble("z"));
	    		Boolean stillBanned = banned.getConfigurationSection("Players." + players[c]).getBoolean(currentWorld);
	    		if (stillBanned) {
	    			Bukkit.getServer().getPlayer(players[c]).teleport(respawn);
	    			Bukkit.getServer().getPlayer(players[c]).sendMessage(ChatColor.RED + "Sorry, you are not allowed back in this world!");
	    		}
	    	} 
	    	// currentWorld was read before any teleport, so a player both banned and temp-banned
	    	// in it gets both teleports and all messages in one pass.
	    	if (tempBannedWorlds.contains(currentWorld)) {
	    		if(worldName == null) {
	    			spawnSet = false;
	    			return;
	    		}
	    		int timeLeft = tempBanned.getConfigurationSection("Players." + players[c]).getInt(currentWorld);
	    		respawn.setWorld(Bukkit.getWorld(worldName));
	    		respawn.setX(config.getConfigurationSection("respawn").getDouble("x"));
	    		respawn.setY(config.getConfigurationSection("respawn").getDouble("y"));
			    respawn.setZ(config.getConfigurationSection("respawn").getDouble("z"));
	    		// For example, a stored 7 means teleport and "7 minutes" left, while 0 lets the
	    		// player stay.
	    		if (timeLeft > 0) {
	    			Bukkit.getServer().getPlayer(players[c]).teleport(respawn);
	    			Bukkit.getServer().getPlayer(players[c]).sendMessage(ChatColor.RED + "Sorry, you are temporarily not allowed in this world!");
	    			Bukkit.getServer().getPlayer(players[c]).sendMessage(ChatColor.RED + "You have " + ChatColor.GREEN + timeLeft + " minutes" + ChatColor.RED + " left before you can reenter!");
	    		}
	    			
	    	 } 
	    }
		}
		
	
	/**
	 * Each timed ban loses howLong minutes and is clamped at zero; with howLong 5, a stored 12
	 * becomes 7, then 2, then 0 rather than -3. Entries at 0 are kept, so the world keys remain
	 * listed. Only the timed-ban file is saved.
	 */
	public void adjustTimeLeft(int howLong) {
		final Set<String> playerList = tempBanned.getConfigurationSection("Players").getKeys(false);
	    final String[] players = playerList.toArray(new String[playerList.size()]);
	    for(int c = 0; c < players.length;c++) {  
	    	final Set<String> worldKeys = tempBanned.getConfigurationSection("Players." + players[c]).getKeys(false);
	    	final String[] worldList = worldKeys.toArray(new String[worldKeys.size()]);
	    	for(int i = 0; i < worldList.length;i++) {  
	    			final int timeLeft = tempBanned.getConfigurationSection("Players." + players[c]).getInt(worldList[i]);
	    			int newTime = timeLeft - howLong;
	    			if (newTime > 0) {
	    				tempBanned.set("Players." + players[c] + "." + worldList[i], newTime);
	    			}else {
	    				tempBanned.set("Players." + players[c] + "." + worldList[i], 0);
	    			}
	    		}
	    	}
	    
	    
	    try {
			tempBanned.save(tempBannedFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Seeds false and 0 for every currently loaded world, but only when the player has no section
	 * yet, so worlds added later are not added for known players.
	 */
	public void initPlayerConfig(String name) {
		List<String> worldList = new ArrayList<String>();
		for(World world:Bukkit.getServer().getWorlds()) {
    		worldList.add(world.getName());
    }
		final String[] worldName = worldList.toArray(new String[worldList.size()]);
		if (!banned.contains("Players." + name)) {
			for(int c = 0; c < worldName.length;c++) {  
				banned.set("Players." + name + "." + worldName[c], false);
			}
		} 
		if (!tempBanned.contains("Players." + name)) {
			for(int c = 0; c < worldName.length;c++) {  
				tempBanned.set("Players." + name + "." + worldName[c], 0);
			}
		}
		// Both files are saved on every call, even when the player already had entries.
		try {
        	banned.save(bannedFile);
        } catch (IOException e) {
        	e.printStackTrace();
        }
		try {
        	tempBanned.save(tempBannedFile);
        } catch (IOException e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * True when getPlayerExact finds an online player by that name.
	 */
	public boolean isPlayerOnline(String playerName) {
		if (Bukkit.getPlayerExact(playerName) == null) {
			return false;
		}
		return true;	
	}
	
	public void printHelp(CommandSender sender) {
		sender.sendMessage(ChatColor.RED + "******************************");
		sender.sendMessage(ChatColor.RED + "*" + ChatColor.BLUE + "SIMPLE WORLD BAN COMMANDS" + ChatColor.RED + "*");
		sender.sendMessage(ChatColor.RED + "******************************");
		sender.sendMessage(ChatColor.BLUE + "/swb setrespawn");
		sender.sendMessage(ChatColor.BLUE + "/swb pardon [playername] [world]");
		sender.sendMessage(ChatColor.BLUE + "/swb ban [playername] [world]");
		sender.sendMessage(ChatColor.BLUE + "/swb tempban [playername] [world]");
		sender.sendMessage(ChatColor.BLUE + "/swb check");
	}
	
	/**
	 * Returns whether a provider was found; onEnable does not use the result.
	 */
	private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null) {
            perm = permissionProvider.getProvider();
        }
        return (perm != null);
    }
}
