/*
 * Starts one game with ClientTestMod and a client config that shows names and at most three HUD
 * entries per group. It applies statuses, a pool, a cooldown, marks and two potion effects to Dev
 * and Alex, then runs 20 ticks so the client holds them all. The tests read the drawn frame
 * through the launcher's "screen" and "inventory" commands, which print each text with its
 * position, and check layout, tooltips, particle counts and the client API. All tests share this
 * setup, and the particle test adds a mark of Alex on Dev that stays for whichever tests run after
 * it.
 */
package com.veldemex.statusworks.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;
import com.veldemex.statusworks.api.client.ClientEntry;
import com.veldemex.statusworks.api.client.StatusworksClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.util.EnumParticleTypes;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The local player's client in a launched game: HUD, inventory details, potion details, particles, client API. */
public class ClientGameTest {
    private static Game game;

    @BeforeClass
    public static void start() throws Exception {
        File dir = Files.createTempDirectory("statusworks").toFile();
        new File(dir, "config").mkdirs();
        // maxEntries=3 caps each group, so Dev's four buffs show as three rows plus "+1".
        Files.write(new File(dir, "config/statusworks-client.cfg").toPath(),
                "hud {\n    B:showNames=true\n    I:maxEntries=3\n}\n".getBytes(StandardCharsets.UTF_8));
        game = new Game(dir, ClientTestMod.class);
        // Dev gets 2 chill stacks with Alex named as the source, which the Chill tooltip later
        // shows as "Alex: 2 stacks". Dev also gets 10 focus and a 1200-tick dash, and marks Alex
        // with hunted and glow. Alex gets chill as well, and Dev receives speed at amplifier 1 and
        // poison.
        game.run("/statusworks status apply Dev statusdemo:chill 2 0 Alex", "/statusworks pool apply Dev statusdemo:focus 10",
                "/statusworks cooldown apply Dev statusdemo:dash 1200", "/statusworks mark apply Dev Alex statusdemo:hunted",
                "/statusworks status apply Alex statusdemo:chill 2", "/statusworks mark apply Dev Alex clienttest:glow",
                "/effect Dev speed 30 1", "/effect Dev poison 20", "tick 20");
    }

    @AfterClass
    public static void stop() {
        game.stop();
    }

    @Test
    public void hudShowsOwnEntriesAndEffectsInBuffAndDebuffGroups() {
        String screen = game.run("screen");
        // Each row is a regex for a text's contents. Names appear because showNames is on, and
        // "+1" stands for the buff that did not fit.
        for (String row : new String[] {"Focus  \\d+/100", "Hunted  Alex  \\d+", "Dash  \\d+", "\\+1", "Chill  2  \\d", "Poison  1\\d"}) {
            assertTrue(row + " in\n" + screen, Pattern.compile("text \\d+,\\d+ \"" + row + "\"").matcher(screen).find());
        }
        // Speed comes after Focus, Hunted and Dash in the buff group, so with a cap of 3 it is
        // only counted in "+1" and not drawn.
        assertFalse(screen, screen.contains("Speed"));
        // With the default top-right anchor, debuffs go below buffs, so Chill's y is larger than
        // the y of the "+1" line.
        assertTrue(screen, y(screen, "Chill") > y(screen, "+1"));
        assertFalse("vanilla's 24 px icons are cancelled", screen.contains("24x24"));
        String inventory = game.run("inventory 0 0");
        // Counting the pieces around "\"Focus " minus one checks that the entry is drawn exactly
        // once in the inventory frame.
        assertEquals("drawn once in the inventory", 1, inventory.split("\"Focus ").length - 1);
        assertFalse("no vanilla effect column", inventory.contains("140x32"));
    }

    @Test
    public void hoveringAnEntryInTheInventoryShowsItsDetails() {
        // Each pattern is a whole tooltip line, and the lines must appear in this order.
        assertLines(tooltip("Chill"), "Chill", "Harmful", "\\ds", "Stacks run out one at a time", "Alex: 2 stacks, \\ds left");
        assertLines(tooltip("Focus"), "Focus", "\\d+/100", "Lasts for its lifetime");
        assertLines(tooltip("Hunted"), "Hunted", "2\\ds", "Lasts while the mark holds", "Target: Alex");
        // Hovering "+1" lists the hidden entry, here the Speed effect at amplifier 1, shown as
        // level II.
        assertLines(tooltip("+1"), "Speed II");
    }

    @Test
    public void potionDetailsAddBuiltInTextAndProviderLinesAndDropABrokenProvider() {
        // Only the working provider's "Level 1" appears after the built-in lines. The broken
        // provider's "half written" line is absent, so the lines a throwing provider added are
        // dropped.
        assertLines(tooltip("Poison"), "Poison", "Harmful", "Harms over time, but never kills.", "Level 1", "1\\ds", "Potion effect");
        // Eleven more Poison tooltips, on top of the one above, still leave the count at 10. This
        // means the client stops calling a provider once it has failed ten times.
        for (int i = 0; i < 11; i++) {
            tooltip("Poison");
        }
        assertEquals(10, ClientTestMod.brokenCalls);
    }

    @Test
    public void nearbyEntitiesParticlesReachTheirAudience() {
        // The map is live, so it is read before and after ticking, and the difference is what
        // these 40 ticks produced.
        Map<EnumParticleTypes, Integer> counts = game.launcher.client.field_71441_e.particleCounts;
        int snow = counts.getOrDefault(EnumParticleTypes.SNOW_SHOVEL, 0);
        game.run("tick 40");
        // Dev and Alex each carry chill at 4 particles a second, and 40 ticks are 2 seconds, so 2
        // × 4 × 2 = 16, allowing one either way.
        assertEquals("two chilled players, 4 a second each", 16, counts.get(EnumParticleTypes.SNOW_SHOVEL) - snow, 1);
        // Dev is the glow's source, and its audience is the target Alex, so Dev's client spawns no
        // hearts.
        assertFalse("the glow's source is not its audience", counts.containsKey(EnumParticleTypes.HEART));
        // Now Alex marks Dev, so Dev is a target and sees 10 hearts a second for 2 seconds, which
        // gives 20.
        game.run("/statusworks mark apply Alex Dev clienttest:glow", "tick 40");
        assertEquals("the target sees 10 a second", 20, (int) counts.get(EnumParticleTypes.HEART));
    }

    @Test
    public void clientViewGivesOwnAndNearbyEntries() {
        List<ClientEntry> own = StatusworksClient.view().ownEntries();
        // Own entries come in the order status, pool, mark, cooldown. Only the status carries a
        // count, its 2 stacks, and only chill is harmful.
        assertEquals("[statusdemo:chill status 2 true, statusdemo:focus pool 0 false, statusdemo:hunted mark 0 false, "
                + "statusdemo:dash cooldown 0 false]", own.stream().map(e -> e.definitionId() + " " + e.kind() + " "
                + e.count() + " " + e.harmful()).collect(java.util.stream.Collectors.toList()).toString());
        // For the mark, other() names the other side, the target Alex.
        assertEquals("Alex", own.get(2).other());
        assertEquals(100.0, own.get(1).capacity(), 0.0);
        // Alex's func_145782_y value is the key into nearbyEntries.
        int alex = game.launcher.server.func_184103_al().getPlayerByUsername("Alex").func_145782_y();
        ClientEntry chill = StatusworksClient.view().nearbyEntries().get(alex).get(0);
        // Alex's chill appears in Dev's nearby view with its count and with particles set.
        assertEquals("statusdemo:chill 2 true", chill.definitionId() + " " + chill.count() + " " + chill.particles());
    }

    private static int y(String screen, String text) {
        // Matches the first text line that starts with the given text and returns its y.
        Matcher m = Pattern.compile("text \\d+,(\\d+) \"" + Pattern.quote(text)).matcher(screen);
        assertTrue(text, m.find());
        return Integer.parseInt(m.group(1));
    }

    /** Opens the inventory with the mouse on the HUD text that starts with the name; the tooltip's lines. */
    private static String tooltip(String name) {
        // Takes the HUD position of the first text starting with the name, then renders the
        // inventory again with the mouse at that position.
        Matcher m = Pattern.compile("text (\\d+),(\\d+) \"" + Pattern.quote(name)).matcher(game.run("screen"));
        assertTrue(name, m.find());
        String frame = game.run("inventory " + m.group(1) + " " + m.group(2));
        StringBuilder out = new StringBuilder();
        // Scans only the text after the last "\ntooltip " marker and keeps only white (#FFFFFF)
        // lines, so HUD and inventory text drawn before the tooltip is skipped.
        Matcher line = Pattern.compile("text \\d+,\\d+ \"(.*)\" #FFFFFF\n?").matcher(frame.substring(frame.lastIndexOf("\ntooltip ")));
        while (line.find()) {
            out.append(line.group(1)).append('\n');
        }
        return out.toString();
    }

    private static void assertLines(String actual, String... patterns) {
        // The patterns are joined with newlines plus a trailing newline and matched against the
        // whole string. Extra, missing or reordered lines therefore all fail.
        assertTrue(actual, actual.matches(String.join("\n", patterns) + "\n"));
    }
}
