/*
 * Runs a game with LifeTestMod, gives a player and a zombie the same statuses, pool and cooldown,
 * marks both from Dev, kills them, and reads what each inspect shows afterwards. The output is cut
 * into one slice per inspect, so each assertion only sees the entity it is about. The whole output
 * is passed as the failure message.
 */
package com.veldemex.statusworks.core.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;

import org.junit.Test;

public class DeathTest {

    @Test
    public void killEndsOrKeepsEachEntryByItsRuleAndPlayersDifferFromTheZombie() throws Exception {
        Game game = new Game(LifeTestMod.class);
        String z = game.zombie();
        // Both get chill, kept (DeathRule.KEEP), a focus pool of 10 and the dash cooldown, so any
        // later difference comes from being a player or not.
        for (String who : new String[] {"Alex", z}) {
            game.run("/statusworks status apply " + who + " statusdemo:chill 2",
                    "/statusworks status apply " + who + " life:kept 1",
                    "/statusworks pool apply " + who + " statusdemo:focus 10",
                    "/statusworks cooldown apply " + who + " statusdemo:dash");
        }
        // hunted is a plain mark, while durable keeps through source and target death, so on Alex
        // only durable should outlast the kill.
        game.run("/statusworks mark apply Dev Alex statusdemo:hunted", "/statusworks mark apply Dev Alex life:durable",
                "/statusworks mark apply Dev " + z + " life:durable", "tick 1");
        String out = game.run("/kill Alex", "/kill " + z, "/statusworks inspect Alex", "/statusworks inspect Dev",
                "/statusworks inspect " + z);
        game.stop();
        // Alex's slice runs up to Dev's inspect; it keeps life:kept and the running dash cooldown
        // and loses chill and focus.
        String alex = out.substring(out.indexOf("inspect Alex"), out.indexOf("inspect Dev"));
        assertTrue(out, alex.contains("status life:kept total=1/5"));
        assertTrue(out, alex.contains("cooldown statusdemo:dash running=true"));
        assertFalse(out, alex.contains("statusdemo:chill") || alex.contains("statusdemo:focus"));
        // Dev still owns durable on Alex but nothing aimed at the zombie, even though that mark
        // was durable too, and the zombie itself keeps no tracked state, not even life:kept.
        String dev = out.substring(out.indexOf("inspect Dev"), out.indexOf("inspect Zombie"));
        assertTrue(out, dev.contains("mark life:durable target=Alex"));
        assertFalse(out, dev.contains("mark statusdemo:hunted") || dev.contains("target=Zombie"));
        assertTrue(out, out.substring(out.indexOf("inspect Zombie")).contains("no tracked state"));
    }
}
