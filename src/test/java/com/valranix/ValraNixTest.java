/*
 * Drives the plug-in end to end through the Console server. Each test builds a server in a fresh
 * temporary folder and joins bob and alice. It then feeds console lines such as damage, tick,
 * sneak, pos, quit and restart. Finally it checks what Bukkit.printed recorded, along with player
 * state and the YAML files under ValraNix. Settings change the way a user changes them: set edits
 * config.yml and runs /valranix reload.
 */
package com.valranix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** The plug-in's jobs, played through the stand-in server's console the way a user plays them. */
class ValraNixTest {
    @TempDir
    File dir;
    Console server;

    @BeforeEach
    void start() throws Exception {
        server = new Console(dir);
        run("join bob", "join alice");
    }

    private void run(final String... lines) {
        for (final String line : lines) {
            server.run(line);
        }
    }

    /** What one console line printed. */
    private List<String> out(final String line) {
        final int before = Bukkit.printed.size();
        server.run(line);
        return List.copyOf(Bukkit.printed.subList(before, Bukkit.printed.size()));
    }

    private static boolean said(final String line) {
        return Bukkit.printed.contains(line);
    }

    private static Player player(final String name) {
        return Bukkit.players.get(name);
    }

    private static double speed(final String name) {
        return player(name).getAttribute(Attribute.MOVEMENT_SPEED).getValue();
    }

    /** The boss bar of the player downed last. */
    private static BossBar bar() {
        // Bars are appended in creation order, so the last one belongs to the player downed most
        // recently.
        return Bukkit.bossBars.get(Bukkit.bossBars.size() - 1);
    }

    private File file(final String name) {
        return new File(dir, "ValraNix/" + name);
    }

    /**
     * The -1 default stands for no saved entry, which the tests read as the player no longer being
     * stored as downed.
     */
    private double stored(final String name) {
        return YamlConfiguration.loadConfiguration(file("downed.yml"))
                .getDouble("players." + player(name).getUniqueId() + ".remaining", -1);
    }

    /** Sets a key of config.yml's settings, then /valranix reload. */
    private void set(final String key, final Object value) throws Exception {
        final YamlConfiguration yml = YamlConfiguration.loadConfiguration(file("config.yml"));
        yml.set("settings." + key, value);
        yml.save(file("config.yml"));
        run("/valranix reload");
    }

    @Test
    void enablingWritesTheDefaultsAndDisablingSavesDownedPlayers() {
        assertTrue(file("config.yml").exists() && file("messages.yml").exists());
        // Stopping runs the plug-in's disable step, which must write bob to downed.yml with 59.5
        // seconds left after 10 ticks.
        run("damage bob 30", "tick 10", "stop");
        assertEquals(59.5, stored("bob"), 1e-9);
    }

    @Test
    void aLethalHitDownsAndNothingMoreHurts() {
        // A 5-point hit on 20 health leaves 15 and prints as a plain hit, so non-lethal damage
        // passes untouched.
        assertEquals(List.of("bob has 15.0 health"), out("damage bob 5"));
        run("damage bob 30 by alice");
        assertEquals(List.of("cancelled"), out("damage bob 3"));
        // The lethal 30-point hit was cancelled and bob set to the downed health of 4, and the
        // later 3-point hit left it there.
        assertEquals(4.0, player("bob").getHealth());
        assertEquals(Pose.SWIMMING, player("bob").getPose());
        // The player's speed is base 0.1 times one plus each modifier's amount, so 0.015 means the
        // crawl modifier is -0.85.
        assertEquals(0.015, speed("bob"), 1e-9);
        assertEquals(List.of(player("bob")), bar().getPlayers());
        assertTrue(said("[bob] [ValraNix] You are downed! Wait for a teammate to revive you."));
        assertTrue(said("[alice] [ValraNix] bob is downed!"));
    }

    @Test
    void withoutCrawlingADownedPlayerCannotMove() throws Exception {
        set("allow-crawl", false);
        run("damage bob 30");
        assertEquals(0.0, speed("bob"));
    }

    @Test
    void exemptPlayersWorldsAndCausesDieForReal() throws Exception {
        set("disabled-worlds", List.of("arena"));
        set("exempt-causes", List.of("bogus", "fall"));
        // Each player escapes downing one way: creative mode for bob, the bypass permission for
        // alice, the disabled world for carl, the exempt fall cause for dave.
        run("join carl arena", "join dave", "mode bob creative", "perm alice valranix.bypass",
                "damage bob 30", "damage alice 30", "damage carl 30", "damage dave 30 FALL");
        for (final String name : List.of("bob", "alice", "carl", "dave")) {
            assertTrue(player(name).isDead(), name);
        }
    }

    @Test
    void aDownedPlayerBleedsOutShowingTheBarToThoseNear() {
        // After 600 ticks the bar shows 0.5, and alice at x 17 is still outside its range.
        run("damage bob 30", "pos alice 17 64 0", "tick 600");
        assertEquals(0.5, bar().getProgress(), 1e-9);
        assertEquals(List.of(player("bob")), bar().getPlayers());
        run("pos alice 16 64 0", "tick 2");
        assertTrue(bar().getPlayers().contains(player("alice")));
        // Another 600 ticks, 1200 in all, empty the bar and kill bob, after which his entry is
        // gone from downed.yml.
        run("tick 600");
        assertTrue(said("bob died"));
        assertEquals(-1, stored("bob"));
    }

    @Test
    void aSneakingHelperRevivesAndTheRevivedAreProtected() {
        // The 50% lines print at some point within these 160 ticks of sneaking 3 blocks away,
        // while bob is still downed.
        run("damage bob 30", "pos alice 3 64 0", "sneak alice on", "tick 160");
        assertEquals(Pose.SWIMMING, player("bob").getPose());
        assertTrue(said("[alice actionbar] Reviving bob: 50%"));
        assertTrue(said("[bob actionbar] alice is reviving you: 50%"));
        // Four more ticks finish the channel: bob stands with 6 health, his speed is back to 0.1
        // with the modifier gone, and nobody sees the bar.
        run("tick 4");
        assertEquals(Pose.STANDING, player("bob").getPose());
        assertEquals(6.0, player("bob").getHealth());
        assertEquals(0.1, speed("bob"), 1e-9);
        assertEquals(List.of(), bar().getPlayers());
        assertTrue(said("particle HEART x12 at world 0.0 65.0 0.0"));
        assertTrue(said("[bob] [ValraNix] You have been revived."));
        assertTrue(said("[alice] [ValraNix] You revived bob."));
        assertEquals(-1, stored("bob"));
        // The same lethal hit that downed bob is now cancelled outright, the protection given to a
        // player just revived.
        assertEquals(List.of("cancelled"), out("damage bob 30 by alice"));
    }

    @Test
    void anEnemyExecutesWhenNoFriendRevives() throws Exception {
        set("revivers", "TEAM");
        // With revivers set to TEAM, only carl, on bob's red team, makes progress, even though
        // alice sneaks from the start.
        run("join carl", "team bob red", "team carl red", "team alice blue",
                "sneak alice on", "sneak carl on", "damage bob 30", "tick 4");
        assertTrue(said("[carl actionbar] Reviving bob: 1%"));
        // Once carl stops, the sneaking alice on the blue team counts as an enemy and kills bob
        // within 206 more ticks.
        run("sneak carl off", "tick 206");
        assertTrue(said("bob died, killed by alice"));
    }

    @Test
    void teamRevivesAndNoneOrAnyoneExecutes() throws Exception {
        set("revivers", "TEAM");
        set("executors", "NONE");
        run("join carl", "team bob red", "team carl red", "sneak alice on", "damage bob 30", "tick 300");
        assertEquals(Pose.SWIMMING, player("bob").getPose());
        run("sneak carl on", "tick 170");
        assertEquals(Pose.STANDING, player("bob").getPose());
        set("executors", "anyone");
        run("sneak carl off", "damage carl 30", "tick 206");
        assertTrue(said("carl died, killed by alice"));
    }

    @Test
    void aHelperWhoStopsSneakingOrIsHitStartsOver() throws Exception {
        run("join carl", "damage bob 30", "sneak alice on", "tick 100", "sneak alice off", "tick 2");
        assertTrue(said("[alice] [ValraNix] Channel interrupted."));
        // The second try restarts when carl's hit interrupts it; bob's later hit, coming from a
        // downed player, does not interrupt.
        run("sneak alice on", "tick 100", "damage alice 1 by carl", "tick 100", "damage alice 1 by bob");
        assertEquals(2, Bukkit.printed.stream().filter(l -> l.endsWith("Channel interrupted.")).count());
        assertEquals(Pose.SWIMMING, player("bob").getPose());
        set("channel-interrupt-on-damage", false);
        // With interruption off, carl's hit is ignored, so 100 plus 64 ticks since the restart
        // finish the revive, as 160 plus 4 did in a plain revive.
        run("damage alice 1 by carl", "tick 64");
        assertEquals(Pose.STANDING, player("bob").getPose());
    }

    @Test
    void aDownedPlayerCanDoAlmostNothing() {
        run("damage bob 30");
        for (final String action : List.of("interact", "consume", "shoot", "place", "drop", "pickup", "bucket",
                "glide", "regen")) {
            assertEquals(List.of("cancelled"), out("do bob " + action), action);
        }
        assertEquals(List.of("cancelled"), out("damage alice 1 by bob"));
        // Teleports are told apart by cause: an ender pearl is refused with a message, while a
        // plug-in teleport goes ahead.
        assertEquals(List.of("[bob] [ValraNix] You cannot teleport while downed.", "cancelled"),
                out("do bob teleport ender_pearl"));
        assertEquals(List.of("allowed"), out("do bob teleport plugin"));
        // The namespaced, upper-case /Minecraft:TP is still blocked, while the plug-in's own
        // /valranix stays usable.
        assertEquals(List.of("[bob] [ValraNix] You cannot use that command while downed.", "cancelled"),
                out("cmd bob /Minecraft:TP alice"));
        assertEquals("allowed", out("cmd bob /valranix").get(0));
        assertEquals(List.of("allowed"), out("do alice interact"));
    }

    @Test
    void loggingOutWhileDownedKillsOnlyWithKillOnLogout() throws Exception {
        run("join carl", "damage bob 30", "quit bob");
        assertTrue(said("bob died"));
        set("kill-on-logout", false);
        run("damage carl 30", "quit carl");
        assertFalse(player("carl").isDead());
        // With kill-on-logout off, carl lives on, and his saved time is the full 60 since no tick
        // passed.
        assertEquals(60.0, stored("carl"));
    }

    @Test
    void theDownedStateIsSavedAndRestoredAfterARestart() throws Exception {
        set("kill-on-logout", false);
        run("damage bob 30", "damage alice 30", "tick 100");
        assertEquals(55.1, stored("bob"), 1e-9);
        run("tick 100", "quit bob", "restart");
        assertEquals(Pose.SWIMMING, player("alice").getPose());
        assertEquals(50.0, stored("bob"), 1e-9);
        run("join bob");
        assertEquals(Pose.SWIMMING, player("bob").getPose());
        assertEquals(0.015, speed("bob"), 1e-9);
        // Rejoining restores the pose, the 0.015 speed and a bar at 50 of 60 seconds, and repeats
        // the downed message.
        assertEquals(50.0 / 60.0, bar().getProgress(), 1e-9);
        assertEquals(2, Bukkit.printed.stream().filter(l -> l.startsWith("[bob] [ValraNix] You are downed!")).count());
    }

    @Test
    void restoringFloorsTheTimeClampsTheBarAndDropsWhatItCannotUse() throws Exception {
        set("disabled-worlds", List.of("arena"));
        // Stopping first keeps the plug-in's disable save from overwriting the hand-written
        // downed.yml below.
        run("join carl arena", "stop");
        Files.writeString(file("downed.yml").toPath(), "players:\n"
                + "  " + player("bob").getUniqueId() + ": {remaining: 0.0}\n"
                + "  " + player("alice").getUniqueId() + ": {remaining: 120.0}\n"
                + "  " + player("carl").getUniqueId() + ": {remaining: 30.0}\n"
                + "  not-a-uuid: {remaining: 5.0}\n");
        server = new Console(dir);
        assertTrue(said("[ValraNix] WARNING: Ignoring invalid downed-state UUID not-a-uuid"));
        run("join alice");
        // Alice's 120 seconds exceed the 60-second bleed-out, so the bar is clamped to 1.0, which
        // BossBar.setProgress accepts.
        assertEquals(1.0, bar().getProgress());
        run("join carl arena", "join bob");
        assertEquals(Pose.STANDING, player("carl").getPose());
        // bob's 0.0 is raised to 0.1, and one tick then runs it out.
        assertEquals(0.1, stored("bob"));
        run("tick 1");
        assertTrue(said("bob died"));
    }

    @Test
    void reloadAppliesNewSettingsAndMessages() throws Exception {
        Files.writeString(file("messages.yml").toPath(), "prefix: '&c[P {player}]'\ndowned-broadcast: ''\n"
                + "revived-self: '{prefix} &aup'\n");
        set("downed-health", 8.0);
        set("debug", true);
        run("damage bob 30");
        assertEquals(8.0, player("bob").getHealth());
        // downed-self is missing from the replaced messages.yml, so the key name itself is
        // printed.
        assertTrue(said("[bob] downed-self"));
        assertFalse(Bukkit.printed.stream().anyMatch(l -> l.startsWith("[alice]")));
        assertTrue(said("[ValraNix] [debug] bob is downed (cause: CUSTOM)"));
        run("cmd bob /valranix");
        assertTrue(said("[bob] no-permission"));
        run("/valranix revive bob");
        // Colour codes become formatting, while the literal {player} inside the prefix stays as
        // written.
        assertTrue(said("[bob] [P {player}] up"));
    }

    @Test
    void theConsoleRevivesADownedPlayer() throws Exception {
        set("debug", true);
        run("damage bob 30", "/valranix revive bob");
        assertEquals(Pose.STANDING, player("bob").getPose());
        // The console gets the revived-other message from the command itself, and the debug line
        // names the console as reviver.
        assertTrue(said("[CONSOLE] [ValraNix] You revived bob."));
        assertTrue(said("[ValraNix] [debug] bob was revived by console"));
    }

    @Test
    void killExecutesADownedPlayer() {
        run("join carl", "perm alice valranix.admin", "damage bob 30", "damage carl 30",
                "cmd alice /valranix kill bob", "/valranix kill carl");
        assertTrue(said("bob died, killed by alice"));
        assertTrue(said("[alice] [ValraNix] You executed bob."));
        assertTrue(said("carl died"));
    }

    @Test
    void theCommandAnswersEveryOtherCase() {
        assertEquals(List.of("allowed", "[bob] [ValraNix] You do not have permission."),
                out("cmd bob /valranix reload"));
        assertEquals(List.of("[CONSOLE] [ValraNix] /valranix <reload|revive|kill> [player]"), out("/valranix heal bob"));
        assertEquals(List.of("[CONSOLE] [ValraNix] nobody is not online."), out("/valranix revive nobody"));
        assertEquals(List.of("[CONSOLE] [ValraNix] bob is not downed."), out("/valranix kill bob"));
        // Completion filters subcommands by prefix, and player names ignoring case, so A matches
        // alice.
        assertEquals(List.of("[reload, revive]"), out("tab /valranix re"));
        assertEquals(List.of("[alice]"), out("tab /valranix kill A"));
    }
}
