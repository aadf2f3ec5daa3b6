/*
 * Turns on debug output and checks the removal lines printed when a zombie leaves its world, once
 * by travel and once by death.
 */
package com.veldemex.statusworks.core.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;

import org.junit.Test;

public class RemovalTest {

    @Test
    public void anEntityLeavingItsWorldIsUntrackedByItsRemovalKind() throws Exception {
        Game game = new Game();
        String z = game.zombie();
        // Alex marks the zombie, so the travel removal reports marks=yes.
        game.run("/statusworks status apply " + z + " statusdemo:chill 1", "/statusworks mark apply Alex " + z + " statusdemo:hunted",
                "tick 1", "/statusworks debug on");
        String out = game.run("travel " + z + " 1", "tick 3", "/kill " + z, "tick 3", "/statusworks debug off");
        game.stop();
        // Travel is a removal that does not end state (ends=false) and is followed by a join in
        // dim 1; the later death does end it.
        assertTrue(out, out.matches("(?s).*removal entity=Zombie#\\d+ dim=0 kind=travel ends=false marks=yes\\n.*"
                + "join entity=Zombie#\\d+ dim=1 .*"));
        assertTrue(out, out.matches("(?s).*removal entity=Zombie#\\d+ dim=1 kind=death ends=true\\n.*"));
        // Splitting gives one more piece than there are matches, so exactly two removal lines were
        // printed.
        assertEquals(out, 2, out.split("removal entity=").length - 1);
    }
}
