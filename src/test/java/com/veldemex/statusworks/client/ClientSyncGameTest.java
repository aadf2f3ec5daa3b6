/*
 * Drives one game through the client store's life and checks own and nearby entries after each
 * step: applying and removing, logout and login, death and respawn, and a move to another world.
 * Each batch of commands ends with "tick 1" so the server's update reaches the client before the
 * view is read. With debug on, the output holds sync lines, and the test looks for the snapshot
 * lines after respawn and after travel.
 */
package com.veldemex.statusworks.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;
import com.veldemex.statusworks.api.client.ClientEntry;
import com.veldemex.statusworks.api.client.StatusworksClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The client's store follows the server: table and snapshot at login, diffs each tick, snapshots, disconnect. */
public class ClientSyncGameTest {
    private static Game game;

    @BeforeClass
    public static void start() throws Exception {
        game = new Game();
    }

    @AfterClass
    public static void stop() {
        game.stop();
    }

    @Test
    public void storeFollowsTheServer() {
        game.run("/statusworks status apply Dev statusdemo:chill 2", "/statusworks cooldown apply Dev statusdemo:dash 1000",
                "/statusworks status apply Alex statusdemo:chill 1", "tick 1");
        // The cooldown shows a count of 0, and chill shows its 2 stacks.
        assertEquals("[statusdemo:chill 2, statusdemo:dash 0]", own());
        int alex = game.launcher.server.func_184103_al().getPlayerByUsername("Alex").func_145782_y();
        // Alex is nearby, so his chill is in Dev's store under his func_145782_y value.
        assertTrue(StatusworksClient.view().nearbyEntries().containsKey(alex));
        // Removing one of the two stacks leaves 1.
        game.run("/statusworks status remove Dev statusdemo:chill 1", "tick 1");
        assertEquals("a change goes out as a diff", "[statusdemo:chill 1, statusdemo:dash 0]", own());

        game.run("logout Dev", "tick 1");
        assertEquals("a disconnect clears the store", "[]", own());
        // A logout empties the nearby view as well as the own view.
        assertTrue(StatusworksClient.view().nearbyEntries().isEmpty());
        game.run("login Dev", "tick 1");
        // Logging back in restores the server's state, including the stack removal made earlier.
        assertEquals("table and snapshot at login", "[statusdemo:chill 1, statusdemo:dash 0]", own());

        game.run("/statusworks debug on");
        // Dying clears chill but keeps the cooldown, and the respawn sends a full snapshot.
        String out = game.run("/kill Dev", "tick 1", "respawn Dev", "tick 1");
        assertTrue(out, out.contains("sync player=Dev op=snapshot"));
        assertEquals("[statusdemo:dash 0]", own());
        // "travel Dev 1" moves Dev to another world and sends another snapshot. Alex stays behind,
        // so the nearby view is empty.
        out = game.run("travel Dev 1", "tick 1");
        assertTrue(out, out.contains("sync player=Dev op=snapshot"));
        assertEquals("[statusdemo:dash 0]", own());
        assertTrue("Alex is in another world", StatusworksClient.view().nearbyEntries().isEmpty());
    }

    private static String own() {
        // Lists own entries as id and count, in the order the view gives them.
        List<String> out = new ArrayList<>();
        for (ClientEntry e : StatusworksClient.view().ownEntries()) {
            out.add(e.definitionId() + " " + e.count());
        }
        return out.toString();
    }
}
