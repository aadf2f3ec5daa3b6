/*
 * Plays twenty ticks in a temporary world with LifeTestMod, stops to save, then reruns the same
 * directory through Game.process without that mod and checks what loads back.
 */
package com.veldemex.statusworks.core.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;

import java.nio.file.Files;

import org.junit.Test;

public class RestartTest {

    @Test
    public void stateAndMarksComeBackAndCountOnAndAGoneDefinitionIsDropped() throws Exception {
        // A fresh temp directory means the second launch through game.dir reads exactly this save.
        Game game = new Game(Files.createTempDirectory("restart").toFile(), LifeTestMod.class);
        String z = game.zombie();
        // Alex's chill, the zombie's Dev-sourced chill group of 3 for 300 ticks and the zombie's
        // dash each lose 20 ticks here and 20 more after the restart: 180, then 280 and 260, then
        // 80 and 60.
        game.run("/statusworks status apply Alex statusdemo:chill 2",
                "/statusworks status apply " + z + " statusdemo:chill 3 300 Dev",
                "/statusworks status apply Alex life:kept 1",
                "/statusworks status apply " + z + " life:kept 1",
                "/statusworks pool apply Dev statusdemo:focus 10",
                "/statusworks cooldown apply " + z + " statusdemo:dash",
                "/statusworks mark apply Dev Alex statusdemo:hunted",
                "tick 20");
        game.stop();

        String out = Game.process(game.dir, "/statusworks inspect Alex", "/statusworks inspect " + z, "tick 20",
                "/statusworks inspect " + z, "/statusworks inspect Dev", "stop");
        assertTrue(out, out.contains("status statusdemo:chill total=2/5 remaining=180"));
        assertTrue(out, out.contains("group 380df991-f603-344c-a090-369bad2a924a count=3 remaining=280"));
        assertTrue(out, out.contains("group 380df991-f603-344c-a090-369bad2a924a count=3 remaining=260"));
        assertTrue(out, out.contains("cooldown statusdemo:dash running=true remaining=80"));
        assertTrue(out, out.contains("cooldown statusdemo:dash running=true remaining=60"));
        assertTrue(out, out.contains("pool statusdemo:focus amount=20/100"));
        assertTrue(out, out.contains("mark statusdemo:hunted target=Alex active=true"));
        assertTrue(out, out.contains("marked-by statusdemo:hunted source=Dev active=true"));
        // life:kept was saved on both Alex and the zombie, but its definition is gone, so both
        // entries end as invalid. The warning text still appears once, so splitting on it gives
        // two pieces.
        assertTrue(out, out.contains("loaded status life:kept: ended with reason invalid (saved 1)"));
        assertEquals(out, 2, out.split("saved status life:kept ended with reason invalid: its definition is no longer"
                + " registered").length);
    }
}
