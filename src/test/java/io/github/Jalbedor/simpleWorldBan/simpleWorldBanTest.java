/*
 * Runs the simpleWorldBan plug-in end to end on the stub server and checks its results. Before
 * each test, start builds a fresh server in a temporary folder with the worlds world, hc,
 * hc_nether and hc_the_end, and enables the plug-in from the plugin.yml on the test classpath.
 * Tests feed console lines through run, which returns what was printed. They then read config.yml,
 * banned.yml and tempBanned.yml back from disk, so each assertion sees only what the plug-in has
 * saved. restartWith edits config.yml by hand between a stop and a fresh start.
 */
package io.github.Jalbedor.simpleWorldBan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test runs the plug-in on the stand-in server, loaded by its plugin.yml, and drives it with
 * the server's console lines.
 */
public class simpleWorldBanTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Collects all standard output. start points System.out here before the plug-in loads, so the
	 * enable message is captured too.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Captured when the instance is made, before start replaces System.out. restartWith calls
	 * start again, yet this still holds the real stream for restoreOut.
	 */
	private final PrintStream stdout = System.out;
	private Server server;

	@Before
	public void start() throws Exception {
		System.setOut(new PrintStream(printed, true));
		// The first world listed is where a player lands when join names no world.
		server = new Server(folder.getRoot(), "world", "hc", "hc_nether", "hc_the_end");
		server.load(getClass().getClassLoader());
	}

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	/**
	 * Runs console lines and returns what they printed.
	 */
	private String run(String... lines) throws Exception {
		// Dropped here so that the result holds only the output of these lines, not the enable
		// message or earlier calls.
		printed.reset();
		for (String line : lines) {
			server.line(line);
		}
		return printed.toString();
	}

	private File file(String name) {
		// Matches the data folder that Server.load gives the plug-in: plugins/ plus the name in
		// plugin.yml.
		return new File(folder.getRoot(), "plugins/simpleWorldBan/" + name);
	}

	/**
	 * Loaded fresh on each call, so it reflects the file as it stands on disk now.
	 */
	private YamlConfiguration yaml(String name) throws Exception {
		YamlConfiguration yaml = new YamlConfiguration();
		yaml.load(file(name));
		return yaml;
	}

	/**
	 * Stops the server, edits config.yml by hand (path, value, ...) and starts it again.
	 */
	private void restartWith(Object... edits) throws Exception {
		// Stop comes before the edit because onDisable saves config.yml, which would overwrite a
		// hand edit made while running.
		server.stop();
		YamlConfiguration config = yaml("config.yml");
		// Edits come in path and value pairs. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < edits.length; i += 2) {
			config.set((String) edits[i], edits[i + 1]);
		}
		config.save(file("config.yml"));
		// Builds a new Server with no players online, so tests must join players again after a
		// restart.
		start();
	}

	@Test
	public void enableWritesDefaultsAndKeepsHandEditedConfig() throws Exception {
		assertTrue(printed.toString().contains("[simpleWorldBan] Enabled!"));
		assertEquals(5, yaml("config.yml").getInt("config.saveInterval"));
		assertTrue(yaml("banned.yml").contains("Players"));
		assertTrue(yaml("tempBanned.yml").contains("Players"));
		// With hardcore.time set to 7, a tempban writes 7 minutes instead of the usual 30. The
		// plug-in therefore reads the edited value rather than resetting it.
		restartWith("hardcore.time", 7);
		run("join alice", "swb tempban alice hc");
		assertEquals(7, yaml("tempBanned.yml").getInt("Players.alice.hc"));
	}

	@Test
	public void joinWritesEveryWorldAndRejoinKeepsBans() throws Exception {
		// Alice joins only hc, yet entries for all four worlds appear, set to false and 0.
		run("join alice hc");
		for (String world : List.of("world", "hc", "hc_nether", "hc_the_end")) {
			assertTrue(yaml("banned.yml").contains("Players.alice." + world));
			assertFalse(yaml("banned.yml").getBoolean("Players.alice." + world));
			assertEquals(0, yaml("tempBanned.yml").getInt("Players.alice." + world));
		}
		// After the rejoin, the ban and the 30-minute tempban are still there, not reset to false
		// and 0.
		run("swb ban alice hc", "swb tempban alice world", "join alice");
		assertTrue(yaml("banned.yml").getBoolean("Players.alice.hc"));
		assertEquals(30, yaml("tempBanned.yml").getInt("Players.alice.world"));
	}

	@Test
	public void helpListsCommands() throws Exception {
		assertTrue(run("swb help").contains("/swb tempban [playername] [world]"));
	}

	@Test
	public void checkListsTempBansAndNeedsPermission() throws Exception {
		run("join bob");
		// Players have only the nodes granted to them, while the console has every node.
		assertTrue(run("as bob swb check").contains("bob is told: You do not have permission to use this command!"));
		run("perm bob simpleWorldBan.check");
		assertTrue(run("as bob swb check").contains("bob is told: You are not temporarily banned from any worlds!"));
		run("swb tempban bob hc");
		assertTrue(run("as bob swb check").contains("bob is told: in world hc you have 30 minutes left!"));
	}

	@Test
	public void setrespawnStoresSendersPosition() throws Exception {
		run("join alice", "perm alice simpleWorldBan.setrespawn", "tp alice hc 1 2 3", "as alice swb setrespawn");
		YamlConfiguration config = yaml("config.yml");
		assertEquals("hc", config.getString("respawn.world"));
		assertEquals(1.0, config.getDouble("respawn.x"), 0);
		assertEquals(3.0, config.getDouble("respawn.z"), 0);
		assertTrue(config.getBoolean("respawn.spawnSet"));
	}

	@Test
	public void banNeedsAnOnlineTarget() throws Exception {
		run("join bob", "swb ban bob hc");
		assertTrue(yaml("banned.yml").getBoolean("Players.bob.hc"));
		// Carol never joined, so no entry is made for her.
		assertTrue(run("swb ban carol hc").contains("No player with that name is currently online!"));
		assertFalse(yaml("banned.yml").contains("Players.carol"));
		// The lowercase lookup finds Dave, and the entry is stored under the name the player
		// joined with.
		run("join Dave", "swb ban dave hc");
		assertTrue(yaml("banned.yml").getBoolean("Players.Dave.hc"));
	}

	@Test
	public void tempbanWritesHardcoreTimeAndNeedsPermission() throws Exception {
		run("join bob");
		assertTrue(run("as bob swb tempban bob hc").contains("bob is told: You do not have permission to use this command!"));
		assertEquals(0, yaml("tempBanned.yml").getInt("Players.bob.hc"));
		run("swb tempban bob hc");
		assertEquals(30, yaml("tempBanned.yml").getInt("Players.bob.hc"));
	}

	@Test
	public void pardonResetsBothFiles() throws Exception {
		run("join bob", "swb ban bob hc", "swb tempban bob hc");
		// The name is matched in any letter case.
		assertTrue(run("swb pardon BOB hc").contains("Player was successfully pardoned!"));
		assertFalse(yaml("banned.yml").getBoolean("Players.bob.hc"));
		assertEquals(0, yaml("tempBanned.yml").getInt("Players.bob.hc"));
		assertTrue(run("swb pardon bob nowhere").contains("Player was not banned in this world!"));
	}

	@Test
	public void barredPlayersAreMovedToTheRespawnPoint() throws Exception {
		run("join bob hc", "join eve hc", "join zed hc", "perm zed simpleWorldBan.exempt");
		run("swb ban bob hc", "swb tempban eve hc", "swb ban zed hc");
		// Until a respawn point is set, nobody is moved.
		assertFalse(run("tick 40").contains("teleported"));
		run("join alice", "perm alice simpleWorldBan.setrespawn", "tp alice world 5 6 7", "as alice swb setrespawn");
		String told = run("tick 40");
		assertTrue(told.contains("bob is teleported to world 5.0 6.0 7.0"));
		assertTrue(told.contains("bob is told: Sorry, you are not allowed back in this world!"));
		assertTrue(told.contains("eve is told: You have 30 minutes left before you can reenter!"));
		assertEquals("world", Bukkit.getPlayer("eve").getWorld().getName());
		// Zed holds simpleWorldBan.exempt, so his ban does not move him out of hc.
		assertEquals("hc", Bukkit.getPlayer("zed").getWorld().getName());
	}

	@Test
	public void tempBansCountDownToZero() throws Exception {
		run("join bob", "swb tempban bob hc");
		// At 20 ticks a second, 6000 ticks are five minutes, so 30 becomes 25. The warning appears
		// because no respawn point is set.
		assertTrue(run("tick 6000").contains("respawn point not set!!!"));
		assertEquals(25, yaml("tempBanned.yml").getInt("Players.bob.hc"));
		// 36000 more ticks are 30 minutes, 35 in all, and the count is expected to stop at 0.
		run("tick 36000");
		assertEquals(0, yaml("tempBanned.yml").getInt("Players.bob.hc"));
	}

	@Test
	public void hardcoreDeathsBanTheWorldAndItsDimensions() throws Exception {
		restartWith("hardcore.tempBanWorlds", List.of("hc"), "hardcore.banWorlds", List.of("world"));
		run("join alice hc", "join bob", "die alice", "die bob");
		// The empty suffix checks the listed world itself, and the other two check its nether and
		// end worlds.
		for (String suffix : List.of("", "_nether", "_the_end")) {
			assertEquals(30, yaml("tempBanned.yml").getInt("Players.alice.hc" + suffix));
			assertTrue(yaml("banned.yml").getBoolean("Players.bob.world" + suffix));
		}
		// A death in a tempban world does not also ban the player there.
		assertFalse(yaml("banned.yml").getBoolean("Players.alice.hc"));
	}

	@Test
	public void disableSavesTheFiles() throws Exception {
		run("join alice");
		for (String name : List.of("config.yml", "banned.yml", "tempBanned.yml")) {
			// The files are deleted while the plug-in runs, so only the save at disable can
			// recreate them.
			file(name).delete();
		}
		server.stop();
		assertTrue(printed.toString().contains("[simpleWorldBan] Disabled!"));
		assertEquals(5, yaml("config.yml").getInt("config.saveInterval"));
		assertTrue(yaml("banned.yml").contains("Players.alice.world"));
		assertTrue(yaml("tempBanned.yml").contains("Players.alice.world"));
		// A file that does not load is not saved over.
		Files.writeString(file("banned.yml").toPath(), "Players: [\n");
		start();
		run("join bob");
		server.stop();
		// The unparsable file is left byte for byte as written.
		assertEquals("Players: [\n", Files.readString(file("banned.yml").toPath()));
		assertTrue(yaml("tempBanned.yml").contains("Players.alice.world"));
	}
}
