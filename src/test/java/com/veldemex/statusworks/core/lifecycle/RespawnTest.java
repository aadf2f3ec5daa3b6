/*
 * Kills and respawns Alex, respawns a living Dev, and clones Alex again while two sources mark it,
 * reading inspect output after each clone.
 */
package com.veldemex.statusworks.core.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;

import org.junit.Test;

public class RespawnTest {

    @Test
    public void aDeathCloneCarriesWhatSurvivedAndAnotherCloneKeepsAllAndTheHealthAndTheOldPlayerIsDropped() throws Exception {
        Game game = new Game(LifeTestMod.class);
        // For the death clone only life:kept (KEEP) and the dash cooldown carry over; chill is
        // dropped and health starts full.
        String out = game.run("/statusworks status apply Alex life:kept 1", "/statusworks status apply Alex statusdemo:chill 1",
                "/statusworks cooldown apply Alex statusdemo:dash", "/kill Alex", "respawn Alex", "tick 1",
                "/statusworks inspect Alex",
                "/statusworks status apply Dev life:frail 1", "/statusworks status clear Dev life:frail",
                "/statusworks status apply Dev statusdemo:chill 1", "/statusworks pool apply Dev statusdemo:focus 10",
                "respawn Dev", "tick 1", "/statusworks inspect Dev",
                "/statusworks mark apply Dev Alex statusdemo:hunted",
                "/statusworks mark apply " + game.zombie() + " Alex statusdemo:hunted", "respawn Alex",
                "/statusworks mark clear Dev Alex statusdemo:hunted", "/statusworks inspect Alex");
        game.stop();
        // The Alex slice ends where the output of the frail apply that follows it begins.
        String alex = out.substring(out.indexOf("inspect Alex"), out.indexOf("status apply life:frail"));
        assertTrue(out, alex.contains("health=20/20"));
        assertTrue(out, alex.contains("status life:kept total=1/5 remaining=399"));
        assertTrue(out, alex.contains("cooldown statusdemo:dash running=true remaining=99"));
        assertFalse(out, alex.contains("statusdemo:chill"));
        String dev = out.substring(out.indexOf("inspect Dev"), out.lastIndexOf("mark apply"));
        // Applying frail capped Dev at 10 health, and clearing it brought max health back to 20,
        // so 10/20 shows the clone kept the current health.
        assertTrue(out, dev.contains("health=10/20"));
        assertTrue(out, dev.contains("status statusdemo:chill total=1/5 remaining=199"));
        // The chill speed contribution is in force again on the new Dev entity.
        assertTrue(out, dev.contains("contribution status:statusdemo:chill#0 attribute generic.movementSpeed op=2 current=0.09"));
        assertTrue(out, dev.contains("pool statusdemo:focus amount=10.25/100"));
        // The old Alex left its world dead, so the mark cleared before the next tick leaves the new one.
        assertTrue(out, out.substring(out.lastIndexOf("inspect Alex")).contains(" generic.armor op=0 current=2 value=2\n"));
    }
}
