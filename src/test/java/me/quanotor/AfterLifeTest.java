/*
 * Runs the built AfterLife jar end to end and checks what it prints, the files it writes or the
 * plug-in state read through its own class loader. One loopback web server, shared by every test,
 * acts as both the file feed and the paste service. Before each test, newServer points both system
 * properties at that server, empties the feed folder and copies the jar into a fresh plugins
 * folder. A test must call start() before run(), player() or pluginClass(). stopHost disables the
 * plug-in afterwards unless stop() has already done so.
 */
package me.quanotor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

import com.sun.net.httpserver.HttpServer;

import host.Host;
import host.Web;

/**
 * Each test starts the stand-in host on a new server folder holding target/AfterLife.jar, with the
 * web stand-in on loopback as file feed and paste service, and types console lines into it.
 */
public class AfterLifeTest {
	/**
	 * The host sends this command usage line whenever onCommand returns false, so tests expect it
	 * after malformed forms and after refusals.
	 */
	static final String USAGE = "/afterlife [update|version|reload|report]";
	/**
	 * Folder whose .jar files the web server lists as the feed, newest modification first.
	 */
	static File feed;
	static HttpServer web;
	static String webUrl;
	File plugins;
	Host host;
	/**
	 * A new test instance gets a new stream, so the output from one test never leaks into the
	 * next.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void startWeb() throws IOException {
		feed = Files.createTempDirectory("feed").toFile();
		// Port 0 lets the system pick a free port, which is then read back into webUrl.
		web = Web.start(0, feed);
		webUrl = "http://127.0.0.1:" + web.getAddress().getPort();
	}

	@AfterClass
	public static void stopWeb() {
		web.stop(0);
	}

	@Before
	public void newServer() throws IOException {
		// These are set again before each test because system properties outlive a test and two
		// tests point one of them at an unreachable port.
		System.setProperty("afterlife.dbo.url", webUrl);
		System.setProperty("afterlife.paste.url", webUrl);
		// Emptying the feed keeps jars put there by an earlier test from showing up as updates.
		for (File file : feed.listFiles())
			file.delete();
		plugins = new File(Files.createTempDirectory("server").toFile(), "plugins");
		// The data folder exists in advance so that write() can place config.yml or messages.yml
		// before start() runs.
		new File(plugins, "AfterLife").mkdirs();
		// The plug-in has to be packaged into target/AfterLife.jar before these tests can run.
		Files.copy(new File("target/AfterLife.jar").toPath(), new File(plugins, "AfterLife.jar").toPath());
	}

	@After
	public void stopHost() {
		if (host != null)
			host.stop();
	}

	/** Writes a file into the plug-in's data folder. */
	void write(String name, String text) throws IOException {
		Files.write(new File(plugins, "AfterLife/" + name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the host and returns what it printed. */
	String start() {
		// A tickMillis of 0 runs every wait tick at once, so "wait 10" costs no real time. The
		// autoflushing stream makes the output readable right away.
		host = new Host(plugins, new PrintStream(out, true), 0);
		// Nothing resets the stream here, so the result is everything printed while the jar loaded
		// and was enabled.
		return out.toString();
	}

	/** Types console lines and returns what they printed. */
	String run(String... lines) throws InterruptedException {
		out.reset();
		for (String line : lines)
			host.line(line);
		return out.toString();
	}

	String stop() {
		out.reset();
		// Clearing host stops stopHost from disabling the plug-in a second time.
		host.stop();
		host = null;
		return out.toString();
	}

	/**
	 * This checks substrings only, so the order of the parts and any lines around them are
	 * ignored. A failure shows the whole output.
	 */
	static void has(String output, String... parts) {
		for (String part : parts)
			assertTrue("no \"" + part + "\" in:\n" + output, output.contains(part));
	}

	static byte[] putInFeed(String name) throws IOException {
		// The 3000 random bytes give the feed a known length and give the download a known content
		// to compare against.
		byte[] bytes = new byte[3000];
		new Random().nextBytes(bytes);
		Files.write(new File(feed, name).toPath(), bytes);
		return bytes;
	}

	Player player(String name) {
		return host.server.getPlayer(name);
	}

	Class<?> pluginClass(String name) throws ClassNotFoundException {
		// The class is loaded through the plug-in's own class loader so the test reads the same
		// static state the running plug-in uses. The plugins folder holds only AfterLife.jar, so
		// the first plug-in is that one.
		return host.server.getPluginManager().getPlugins().get(0).getClass().getClassLoader().loadClass(name);
	}

	@Test
	public void startWritesEveryDefaultAndLogsTheBanner() throws IOException {
		has(start(), "AfterLife v1.0 has been enabled.");
		Yaml yaml = new Yaml();
		// Parsed YAML is compared rather than text, so comments and layout are ignored. The cast
		// selects assertEquals(Object, Object).
		assertEquals((Object) yaml.load(new String(Files.readAllBytes(new File("src/main/resources/config.yml").toPath()), StandardCharsets.UTF_8)),
				yaml.load(new String(Files.readAllBytes(new File(plugins, "AfterLife/config.yml").toPath()), StandardCharsets.UTF_8)));
	}

	@Test
	public void deathMakesAHiddenGhostThatRespawnsWhereItDied() throws Exception {
		start();
		// Alice joins at 10,64,0 and Bob at 20,64,0. The respawn line sends Bob to 0,64,0, so the
		// teleport to 20,64,0 shows the plug-in putting him back where he died.
		run("join Alice", "join Bob");
		has(run("die Bob"), "Alice can no longer see Bob");
		has(run("respawn Bob"), "Bob teleported to 20.0,64.0,0.0");
		// 0.05 seconds times 20 is one tick, after which the effects are applied.
		has(run("wait 0.05"), "Bob gets effect BLINDNESS\nBob gets effect SLOW");
	}

	@Test
	public void ghostsAreRestrictedAndOthersAreNot() throws Exception {
		start();
		run("join Alice", "join Bob", "die Bob");
		has(run("Bob break"), "[Bob] You cannot break blocks when you are a ghost!", "BlockBreakEvent cancelled");
		has(run("Bob place"), "[Bob] You cannot place blocks when you are a ghost!", "BlockPlaceEvent cancelled");
		has(run("Bob drop"), "[Bob] You cannot drop items when you are a ghost!", "PlayerDropItemEvent cancelled");
		// Pickup is cancelled without any message to the ghost.
		has(run("Bob pickup"), "PlayerPickupItemEvent cancelled");
		has(run("Bob open chest"), "[Bob] You cannot open chests when you are a ghost!", "PlayerInteractEvent cancelled");
		has(run("Bob open furnace"), "[Bob] You cannot open furnaces when you are a ghost!", "PlayerInteractEvent cancelled");
		has(run("Bob open ender_chest"), "[Bob] You cannot open ender chests when you are a ghost!", "PlayerInteractEvent cancelled");
		has(run("Bob chat boo"), "[Bob] You cannot chat when you are a ghost!", "AsyncPlayerChatEvent cancelled");
		has(run("Bob hit Alice"), "[Bob] You cannot PvP when you are a ghost!", "EntityDamageByEntityEvent cancelled");
		has(run("mob Bob"), "EntityTargetEvent cancelled");
		// The same actions by a living player must all go through.
		String human = run("Alice break", "Alice place", "Alice drop", "Alice pickup", "Alice open chest",
				"Alice open furnace", "Alice open ender_chest", "Alice hit Bob", "mob Alice", "Alice chat hi");
		assertFalse(human, human.contains("cancelled"));
		// This line is Bob's copy of Alice's chat, so ghosts still receive chat.
		has(human, "[Bob] <Alice> hi");
	}

	@Test
	public void eachRestrictionFollowsItsConfigKey() throws Exception {
		write("config.yml", "ghosts:\n  pickupitems: true\n  dropitems: true\n  allow:\n    openChests: true\n"
				+ "    openFurnaces: true\n    openEnderChests: true\n    placeBlocks: true\n    breakBlocks: true\n"
				+ "    chat: true\n    PvP: true\n");
		start();
		run("join Alice", "join Bob", "die Bob");
		String ghost = run("Bob break", "Bob place", "Bob drop", "Bob pickup", "Bob open chest", "Bob open furnace",
				"Bob open ender_chest", "Bob hit Alice", "Bob chat boo");
		assertFalse(ghost, ghost.contains("cancelled"));
	}

	@Test
	public void ghostsGiveOffTheEffectsTheConfigAsksFor() throws Exception {
		write("config.yml", "ghosts:\n  effects:\n    thickSmoke: true\n    stonebreak: true\n");
		start();
		run("join Alice", "join Bob", "die Bob");
		String effects = run("wait 2");
		// 2 seconds is 40 ticks. Splitting gives one more piece than there are matches, hence the
		// minus one.
		assertEquals(effects, 15, effects.split("effect SMOKE").length - 1);
		// The stone-break effect appears one block above Bob's position at 20,64,0.
		has(effects, "effect STEP_SOUND (STONE) at 20.0,65.0,0.0");
		// Only the ghost's sneak plays the breath sound; Alice's sneak prints nothing.
		assertEquals("sound BREATH at 20.0,64.0,0.0\n", run("Bob sneak", "Alice sneak"));
	}

	@Test
	public void aGhostTurnsHumanOnTheFirstCheckAfterItsTime() throws Exception {
		// A lifespan of 0 ends Bob's time at once, so some check within the 40 ticks of "wait 2"
		// turns him human.
		write("config.yml", "ghosts:\n  lifespan: 0\n");
		start();
		run("join Alice", "join Bob", "die Bob", "respawn Bob", "wait 0.05");
		has(run("wait 2"), "[Bob] You have been turned back to a human!", "Bob teleported to 20.0,64.0,0.0",
				"Alice can see Bob", "Bob loses effect BLINDNESS", "Bob loses effect SLOW");
		// Once he is human, block breaking is no longer cancelled.
		assertFalse(run("Bob break").contains("cancelled"));
	}

	@Test
	public void aGhostWhoQuitsTurnsHuman() throws Exception {
		start();
		run("join Alice", "join Bob", "die Bob", "respawn Bob", "wait 0.05");
		has(run("quit Bob"), "[Bob] You have been turned back to a human! because you left.",
				"Bob teleported to 20.0,64.0,0.0", "Alice can see Bob", "Bob loses effect BLINDNESS");
		// After rejoining, Bob is not treated as a ghost.
		assertFalse(run("join Bob", "Bob break").contains("cancelled"));
	}

	@Test
	public void aJoiningPlayerCannotSeeGhostsAndAnOpIsToldChecksAreOff() throws Exception {
		write("config.yml", "updateCheck: false\n");
		start();
		run("join Alice", "die Alice");
		has(run("join Bob"), "Bob can no longer see Alice");
		// Carol is an op. Nothing arrives within 98 ticks, and the notice comes within the next 2
		// ticks.
		String soon = run("join Carol op", "wait 4.9");
		assertFalse(soon, soon.contains("update checking disabled"));
		String later = run("wait 0.1");
		has(later, "[Carol] You have update checking disabled for After Life!");
		// Bob is not an op and gets no notice.
		assertFalse(later, later.contains("[Bob]"));
	}

	@Test
	public void visibilityIsResetPeriodically() throws Exception {
		start();
		run("join Alice", "join Bob", "join Carol", "die Bob");
		// Alice hides Carol by hand. After 200 ticks the plug-in has shown every human again,
		// while Bob stays hidden as a ghost.
		player("Alice").hidePlayer(player("Carol"));
		run("wait 10");
		assertTrue(player("Alice").canSee(player("Carol")));
		assertFalse(player("Alice").canSee(player("Bob")));
	}

	@Test
	public void disablingTurnsEveryGhostHuman() throws Exception {
		start();
		run("join Alice", "join Bob", "die Bob", "respawn Bob", "wait 0.05");
		// The list is fetched before stopping so the same object can be checked afterwards.
		List<?> ghosts = (List<?>) pluginClass("me.quanotor.Main").getField("ghosts").get(null);
		has(stop(), "Alice can see Bob", "[Alice] All ghosts were forced visible by a reload!",
				"Bob teleported to 20.0,64.0,0.0", "Bob loses effect SLOW");
		assertTrue(ghosts.isEmpty());
	}

	@Test
	public void afterlifeAloneShowsHelpAndOtherFormsShowUsage() throws Exception {
		start();
		has(run("afterlife"), "/afterlife reload Reloads AfterLife settings from config.", "-=-=-=-=-=-{ v1.0 }-=-=-=-=-=-");
		// An unknown subcommand and "version" with an extra word each print only the usage line.
		assertEquals(USAGE + "\n" + USAGE + "\n", run("afterlife foo", "afterlife version now"));
	}

	@Test
	public void versionTellsThatChecksAreOff() throws Exception {
		write("config.yml", "updateCheck: false\n");
		has(start(), "WARNING: You have disabled update checking in the configuration file!");
		has(run("afterlife version"), "Running AfterLife v1.0", "You have update checking disabled for After Life!");
	}

	@Test
	public void reloadIsForOpsAndTakesEffectAtOnce() throws Exception {
		start();
		run("join Bob", "die Bob");
		write("config.yml", "ghosts:\n  allow:\n    breakBlocks: true\n");
		// Bob is not an op, so the reload is refused and the old config keeps cancelling his
		// break.
		has(run("Bob /afterlife reload"), "[Bob] You are not allowed to reload AfterLife's configuration file.", "[Bob] " + USAGE);
		has(run("Bob break"), "cancelled");
		// The console counts as an op.
		has(run("afterlife reload"), "Config file loaded from disk.");
		assertFalse(run("Bob break").contains("cancelled"));
	}

	@Test
	public void startupCheckFindsANewerFile() throws Exception {
		putInFeed("AfterLife v1.1.jar");
		// The feed title gives version 1.1, which is newer than the jar's 1.0, and the length
		// gives 3000.
		has(start(), "There is a new update available!", "File name: AfterLife v1.1", "File size: 3000");
		// An op who joins is told after 5 seconds, which is 100 ticks.
		has(run("join Alice op", "wait 5"), "[Alice] An new update is available: AfterLife v1.1 (3000 bytes)");
		has(run("afterlife version"), "An new update is available: AfterLife v1.1 (3000 bytes)");
	}

	@Test
	public void theSameVersionByItsPartsIsTheLatest() throws Exception {
		// Against 1.0, the missing third part counts as 0, so the versions are equal and there is
		// no update.
		putInFeed("AfterLife v1.0.0.jar");
		has(start(), "You have the latest version of AfterLife. (Yay)");
	}

	@Test
	public void updateDownloadsTheNewestFileForOpsOnly() throws Exception {
		putInFeed("AfterLife v0.9.jar");
		// A modification time of 0 makes v0.9 the oldest, so the feed lists v1.1 first even when
		// both files carry the same timestamp.
		new File(feed, "AfterLife v0.9.jar").setLastModified(0);
		byte[] newest = putInFeed("AfterLife v1.1.jar");
		start();
		run("join Bob");
		has(run("Bob /afterlife update"), "[Bob] You are not allowed to force AfterLife to update.");
		// A refused update must not create the update folder.
		assertFalse(new File(plugins, "update").exists());
		has(run("afterlife update"), "Awesome! New update downloaded!");
		// The download is saved under the installed jar's name, not under the feed's file name.
		assertArrayEquals(newest, Files.readAllBytes(new File(plugins, "update/AfterLife.jar").toPath()));
	}

	@Test
	public void updateWithTheFeedUnreachableSaysSo() throws Exception {
		// Nothing listens on loopback port 1, so reading the feed fails. newServer restores the
		// property for later tests.
		System.setProperty("afterlife.dbo.url", "http://127.0.0.1:1");
		start();
		has(run("afterlife update"), "Oh noes! Failed to connect to dev.bukkit.org");
	}

	@Test
	public void reportUploadsADebugReportForOps() throws Exception {
		start();
		run("join Bob", "die Bob");
		// The "Response:" line carries the address the paste service replied with.
		Matcher address = Pattern.compile("Response: (\\S+)").matcher(run("afterlife report"));
		assertTrue(address.find());
		try (Scanner paste = new Scanner(new URL(address.group(1)).openStream(), "UTF-8")) {
			has(paste.useDelimiter("\\A").next(), "AfterLife v1.0", "Bob: 29", "lifespan: 300");
		}
		has(run("Bob /afterlife report"), "[Bob] You are not allowed to peform debug actions on AfterLife.", "[Bob] " + USAGE);
		// With the paste URL unreachable, Report's failure text is printed after "Response:".
		System.setProperty("afterlife.paste.url", "http://127.0.0.1:1");
		has(run("afterlife report"), "Response: Upload failed");
	}

	@Test
	public void messagesComeFromMessagesYmlWithThePrefix() throws Exception {
		write("messages.yml", "becomeGhost: Boo\nreturnHuman: Alive again\n");
		start();
		// Loading through the plug-in's class loader makes these static methods read the
		// messages.yml the running plug-in loaded.
		Class<?> messages = pluginClass("me.quanotor.MessageConfig");
		assertEquals("&6[&eAfter Life&6] Boo", messages.getMethod("becomeGhost").invoke(null));
		assertEquals("&6[&eAfter Life&6] Alive again", messages.getMethod("returnHuman").invoke(null));
	}
}
