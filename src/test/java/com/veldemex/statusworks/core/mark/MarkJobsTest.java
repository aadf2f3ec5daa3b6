/*
 * Drives marks through the MarkService of a shared running game with TimedTestMod, whose callbacks
 * log applied, interval, inactive and removed events for TimedTestMod.take to drain. dev, alex,
 * zombie and game come from Game.Shared and outlive each test, so the @After step clears every
 * mark and puts the zombie and Alex back before the next test.
 */
package com.veldemex.statusworks.core.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;
import com.veldemex.statusworks.api.MarkService;
import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.core.TimedTestMod;

import java.util.Arrays;
import java.util.Collections;

import net.minecraft.entity.Entity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Marks set through StatusworksApi on the launched mod, aging and ending as the server ticks. */
public class MarkJobsTest extends Game.Shared {

    private static MarkService marks;

    @BeforeClass
    public static void start() throws Exception {
        start(TimedTestMod.class);
        marks = StatusworksApi.marks();
    }

    @After
    public void clear() {
        // Each mark has one source, so clearing every entity as source removes all marks of the
        // three ids.
        for (String id : new String[] {"timed:mark", "timed:single", "timed:many"}) {
            for (Entity e : new Entity[] {dev, alex, zombie}) marks.clearSource(e, id);
        }
        // Undoes the moves and travel made by the distance test.
        zombie.setPosition(3.5, 64, 0.5);
        game.run("travel Alex 0");
    }

    @Test
    public void marksLinkAgeAndEndWithTheirCallbacks() {
        // Drains callbacks left by earlier tests so the log checked below starts empty.
        TimedTestMod.take();
        assertEquals("created", marks.mark(dev, alex, "timed:mark").outcome().text());
        assertEquals("created", marks.mark(alex, zombie, "timed:mark", 15).outcome().text());
        assertTrue(marks.isMarked(dev, alex, "timed:mark"));
        // timed:mark's default duration shows as 40 right after creation.
        assertEquals(40, marks.targets(dev, "timed:mark").get(0).remaining());
        assertEquals(Collections.singletonList(alex), marks.targetEntities(dev, "timed:mark"));
        assertEquals(Collections.singletonList(alex), marks.sourceEntities(zombie, "timed:mark"));
        // Alex both targets the zombie and is targeted by Dev, so each count is 1.
        assertEquals("1 1 1", marks.targetCount(alex, "timed:mark") + " " + marks.sourceCount(alex, "timed:mark")
                + " " + marks.sources(zombie, "timed:mark").size());
        // Fifteen ticks expire the 15-tick Alex->Zombie mark while Dev->Alex, at 40, lives on;
        // each mark fired one interval before that.
        game.run("tick 15");
        assertEquals("mark applied timed:mark Dev->Alex\nmark applied timed:mark Alex->Zombie"
                + "\nmark interval timed:mark Dev->Alex\nmark interval timed:mark Alex->Zombie"
                + "\nmark removed timed:mark Alex->Zombie reason=expired", TimedTestMod.take());

        // Under timed:mark a second target replaces Alex instead of being rejected, and
        // replacedTarget returns Alex's UUID.
        assertEquals(alex.func_110124_au(), marks.mark(dev, zombie, "timed:mark").replacedTarget());
        assertTrue(marks.unmark(dev, zombie, "timed:mark"));
        assertFalse(marks.isMarked(dev, zombie, "timed:mark"));
        assertEquals("mark removed timed:mark Dev->Alex reason=replaced\nmark applied timed:mark Dev->Zombie"
                + "\nmark removed timed:mark Dev->Zombie reason=removed", TimedTestMod.take());
        marks.mark(dev, alex, "timed:mark");
        marks.mark(zombie, alex, "timed:mark");
        // clearTarget removes both marks on Alex and returns how many it removed.
        assertEquals(2, marks.clearTarget(alex, "timed:mark"));
        marks.mark(zombie, dev, "timed:mark");
        assertEquals(1, marks.clearSource(zombie, "timed:mark"));
        assertEquals(0, marks.sourceCount(alex, "timed:mark") + marks.targetCount(zombie, "timed:mark"));
    }

    @Test
    public void limitsOverflowAndRefreshDecideANewMark() {
        assertEquals("created", marks.mark(dev, alex, "timed:single").outcome().text());
        // timed:single rejects a second target instead of replacing the first.
        assertEquals("rejected", marks.mark(dev, zombie, "timed:single").outcome().text());
        game.run("tick 10");
        // Marking the same target again refreshes it; afterwards 300 ticks remain, not the 150
        // passed.
        assertEquals("refreshed", marks.mark(dev, alex, "timed:single", 150).outcome().text());
        assertEquals(300, marks.targets(dev, "timed:single").get(0).remaining());
        // Marking an entity with itself is rejected.
        assertEquals("rejected", marks.mark(dev, dev, "timed:many").outcome().text());
        marks.mark(dev, alex, "timed:many");
        marks.mark(dev, zombie, "timed:many");
        // Targets come back in the order they were marked, and the second one reports -1
        // remaining.
        assertEquals(Arrays.asList(alex, zombie), marks.targetEntities(dev, "timed:many"));
        assertEquals(-1, marks.targets(dev, "timed:many").get(1).remaining());
    }

    @Test
    public void distanceAndOtherWorldsMakeMarksInactiveUntilTheyTimeOut() {
        marks.mark(dev, zombie, "timed:mark", 200);
        TimedTestMod.take();
        // Moving the zombie 50 blocks away makes Dev->Zombie inactive and counting; moving it back
        // resets the count to 0.
        zombie.setPosition(50, 64, 0.5);
        game.run("tick 25");
        assertFalse(marks.targets(dev, "timed:mark").get(0).isActive());
        assertTrue(marks.targets(dev, "timed:mark").get(0).inactiveTicks() > 0);
        zombie.setPosition(3.5, 64, 0.5);
        game.run("tick 20");
        assertEquals(0, marks.targets(dev, "timed:mark").get(0).inactiveTicks());
        marks.mark(zombie, alex, "timed:mark");
        // With Alex in another world than the zombie, the count grows by one each tick, so 29
        // ticks give 29.
        game.run("travel Alex 1", "tick 29");
        assertEquals(29, marks.sources(alex, "timed:mark").get(0).inactiveTicks());
        game.run("tick 1");
        zombie.setPosition(50, 64, 0.5);
        game.run("tick 50");
        // Interval lines are stripped because their number depends on timing; both marks end with
        // inactive_timeout after staying inactive long enough.
        assertEquals("inactive timed:mark Dev->Zombie\nactive timed:mark Dev->Zombie"
                + "\nmark applied timed:mark Zombie->Alex\ninactive timed:mark Zombie->Alex"
                + "\nmark removed timed:mark Zombie->Alex reason=inactive_timeout\ninactive timed:mark Dev->Zombie"
                + "\nmark removed timed:mark Dev->Zombie reason=inactive_timeout", TimedTestMod.take()
                .replaceAll("mark interval [^\n]*\n", ""));
    }
}
