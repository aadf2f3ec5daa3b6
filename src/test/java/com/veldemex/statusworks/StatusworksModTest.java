/*
 * Starts one in-process game with BrokenDefinitionMod. It checks that Statusworks loads without
 * strict mode, that the example mod's definitions are listed, and that the broken status is
 * disabled while the valid chill status still applies. Both tests share the game, so the chill
 * stack added in the second test stays on Alex.
 */
package com.veldemex.statusworks;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The launcher loads Statusworks beside the example mod and a mod with one invalid status (strict mode off). */
public class StatusworksModTest {

    private static Game game;

    @BeforeClass
    public static void start() throws Exception {
        game = new Game(BrokenDefinitionMod.class);
    }

    @AfterClass
    public static void stop() {
        game.stop();
    }

    @Test
    public void loadsAndRegistersTheCommandWithTheExampleDefinitions() {
        // The start output says strictMode=false because this fresh folder has no config that
        // turns strict mode on.
        assertTrue(game.started, game.started.contains("Statusworks 1.5.0 loading (strictMode=false"));
        String out = game.run("/statusworks definitions");
        for (String line : new String[] {"status statusdemo:chill", "pool statusdemo:focus", "mark statusdemo:hunted",
                "cooldown statusdemo:dash"}) {
            assertTrue(out, out.contains(line));
        }
    }

    @Test
    public void withoutStrictModeTheInvalidDefinitionIsLoggedAndDisabledAndTheRestRun() {
        // The bracketed tag names the failed rule, and the invalid status is counted separately
        // from the valid chill.
        assertTrue(game.started, game.started.contains("invalid definition brokendemo:broken [bad-limit]"));
        assertTrue(game.started, game.started.contains("definitions frozen: 1 statuses valid, 1 invalid"));
        // Applying the disabled status reports a failure instead of throwing, and the next command
        // still runs; added=1 is the single chill stack.
        String out = game.run("/statusworks status apply Alex brokendemo:broken 1",
                "/statusworks status apply Alex statusdemo:chill 1");
        assertTrue(out, out.contains("brokendemo:broken on Alex: failed: status brokendemo:broken is disabled"));
        assertTrue(out, out.contains("statusdemo:chill on Alex: added=1"));
    }
}
