/*
 * Logs Alex out and back in while the zombie holds Alex's hunted mark, and logs Dev out and in
 * with a running cooldown, checking what rests while away and what returns on login.
 */
package com.veldemex.statusworks.core.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;

import org.junit.Test;

public class LoginTest {

    @Test
    public void aLoggedOutPlayerRestsItsMarksAndStateAndGetsASnapshotOnLogin() throws Exception {
        Game game = new Game();
        String z = game.zombie();
        // The hunted mark has Alex as source and the zombie as target, so the zombie's inspect
        // lists it as marked-by.
        game.run("/statusworks status apply Alex statusdemo:chill 2", "/statusworks mark apply Alex " + z + " statusdemo:hunted",
                "/statusworks cooldown apply Dev statusdemo:dash", "tick 1");
        // With Alex gone the mark stays on the zombie but inactive, and its mark contribution is
        // taken off.
        String away = game.run("logout Alex", "tick 10", "/statusworks inspect " + z);
        String back = game.run("login Alex", "tick 1", "/statusworks inspect Alex", "/statusworks inspect " + z);
        String dev = game.run("logout Dev", "tick 1", "screen", "login Dev", "tick 1", "screen");
        game.stop();
        assertTrue(away, away.contains("marked-by statusdemo:hunted source=Alex active=false"));
        assertFalse(away, away.contains("contribution mark:"));
        // Chill starts at 200 ticks; one tick before logout and one after login take it to 198, so
        // the ten ticks away did not count.
        assertTrue(back, back.contains("status statusdemo:chill total=2/5 remaining=198"));
        assertTrue(back, back.contains("marked-by statusdemo:hunted source=Alex active=true"));
        assertTrue(back, back.contains("contribution mark:statusdemo:hunted#0@target:36532b5e-c442-3dbb-a24c-c7e55d0f979a"));
        // The screen after Dev's login must show the running dash cooldown as "5s", which shows
        // Dev got a snapshot on login.
        assertTrue(dev, dev.matches("(?s)Logged out Dev\\s*\\nPlayer Dev .*\"5s\".*"));
    }
}
