package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/*
 * Stand-in for a Bukkit server with Vault and a permission plug-in, to load and use plug-ins
 * without one. Run in a server folder, java -jar <this jar> [world names] makes those worlds
 * ("world" when none is named), loads and enables each jar in plugins/ by its plugin.yml, and reads
 * console lines from standard input until "stop" or the end of input:
 *   join <player> [world]         the player comes online, in the first world when none is named
 *   tp <player> <world> [x y z]   moves the player, as a portal would
 *   perm <player> <node>          grants the player a permission node
 *   die <player>                  the player dies
 *   tick <n>                      runs n ticks of the scheduler
 *   as <player> <command line>    the player types that command
 *   any other line                a command typed at the console
 */
public class Server {

	private final File folder;
	private final List<World> worlds = new ArrayList<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final CommandSender console = new CommandSender("CONSOLE");
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();

	public Server(File folder, String... worldNames) {
		this.folder = folder;
		for (String name : worldNames) {
			worlds.add(new World(name));
		}
		servicesManager.register(Permission.class, new Permission());
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), args.length > 0 ? args : new String[] {"world"});
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				server.line(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		server.stop();
	}

	/**
	 * Makes the plug-in that the loader's plugin.yml names, with its commands, and enables it.
	 */
	@SuppressWarnings("unchecked")
	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		Map<String, Map<String, Object>> pluginCommands = (Map<String, Map<String, Object>>) description.get("commands");
		if (pluginCommands != null) {
			pluginCommands.forEach((command, properties) -> commands.put(command, new PluginCommand(command, (String) properties.get("usage"))));
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + name));
		plugins.add(plugin);
		try {
			plugin.onEnable();
		} catch (Exception e) {
			// As on a Bukkit server, the error is printed and the plug-in is still disabled at stop.
			e.printStackTrace();
		}
	}

	public void line(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		switch (words[0]) {
		case "join" -> {
			Player player = new Player(words[1], new Location(words.length > 2 ? getWorld(words[2]) : worlds.get(0), 0, 0, 0));
			players.put(player.getName(), player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}
		case "tp" -> players.get(words[1]).teleport(words.length > 5
				? new Location(getWorld(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]))
				: new Location(getWorld(words[2]), 0, 0, 0));
		case "perm" -> players.get(words[1]).permissions.add(words[2]);
		case "die" -> pluginManager.callEvent(new PlayerDeathEvent(players.get(words[1])));
		case "tick" -> {
			for (int i = Integer.parseInt(words[1]); i > 0; i--) {
				scheduler.tick();
			}
		}
		case "as" -> dispatch(players.get(words[1]), Arrays.copyOfRange(words, 2, words.length));
		default -> dispatch(console, words);
		}
	}

	private void dispatch(CommandSender sender, String[] words) {
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command: " + words[0]);
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public World getWorld(String name) {
		return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public Player getPlayer(String name) {
		return getPlayerExact(name);
	}

	/**
	 * The online player with that name, in any letter case, as on a Bukkit server.
	 */
	public Player getPlayerExact(String name) {
		return players.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}
}
