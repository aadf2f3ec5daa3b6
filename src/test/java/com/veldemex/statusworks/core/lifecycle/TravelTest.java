/*
 * Sends Alex and the zombie to dim 1 and Alex back, checking that statuses keep counting across
 * worlds and that a mark whose two ends are in different worlds rests.
 */
package com.veldemex.statusworks.core.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;

import org.junit.Test;

public class TravelTest {

    @Test
    public void stateTravelsWithTheEntityAndMarksBetweenWorldsRestUntilItsReturn() throws Exception {
        Game game = new Game();
        String z = game.zombie();
        game.run("/statusworks status apply Alex statusdemo:chill 2", "/statusworks status apply " + z + " statusdemo:chill 1",
                "/statusworks mark apply Dev Alex statusdemo:hunted");
        // Five ticks in dim 1 take both chills from 200 to 195; Dev stays in dim 0, so the hunted
        // mark on Alex turns inactive and its contribution is removed.
        String away = game.run("travel Alex 1", "travel " + z + " 1", "tick 5", "/statusworks inspect Alex",
                "/statusworks inspect " + z);
        String back = game.run("travel Alex 0", "tick 2", "/statusworks inspect Alex");
        game.stop();
        assertTrue(away, away.contains(" uuid=36532b5e-c442-3dbb-a24c-c7e55d0f979a dim=1"));
        assertTrue(away, away.contains("status statusdemo:chill total=2/5 remaining=195"));
        assertTrue(away, away.contains("marked-by statusdemo:hunted source=Dev active=false"));
        assertFalse(away, away.contains("contribution mark:"));
        assertTrue(away, away.contains("status statusdemo:chill total=1/5 remaining=195"));
        // The zombie's chill speed contribution is applied again in the new world.
        assertTrue(away, away.contains("contribution status:statusdemo:chill#0 attribute generic.movementSpeed op=2 current=0.207"));
        // Two more ticks give 193, and once Alex is back beside Dev the mark is active with its
        // armor contribution in place.
        assertTrue(back, back.contains("status statusdemo:chill total=2/5 remaining=193"));
        assertTrue(back, back.contains("marked-by statusdemo:hunted source=Dev active=true"));
        assertTrue(back, back.contains("contribution mark:statusdemo:hunted#0@target:380df991-f603-344c-a090-369bad2a924a"
                + " attribute generic.armor op=0 current=2"));
    }
}
