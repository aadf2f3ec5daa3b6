/*
 * Drives the status service from StatusworksApi after launching TimedTestMod, checking stack
 * counts, sources, remaining ticks and the callback lines TimedTestMod logs as server ticks run.
 * Every test shares one service and the same alex, zombie and dev entities, so each test clears
 * the statuses it applied, and later assertions count on those entities starting with none.
 * TimedTestMod.take() hands back the lines logged since its last call, so a call before an
 * assertion throws away earlier output.
 */
package com.veldemex.statusworks.core.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;
import com.veldemex.statusworks.api.StatusService;
import com.veldemex.statusworks.api.StatusSnapshot;
import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.core.TimedTestMod;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Statuses applied through StatusworksApi on the launched mod, run over server ticks. */
public class StatusJobsTest extends Game.Shared {

    private static StatusService statuses;

    @BeforeClass
    public static void start() throws Exception {
        start(TimedTestMod.class);
        statuses = StatusworksApi.statuses();
    }

    @Test
    public void statusesApplyRemoveAndExpireWithTheirCallbacks() {
        // Throws away whatever earlier callbacks logged, so the next take sees only this apply.
        TimedTestMod.take();
        assertEquals(2, statuses.apply(alex, "timed:shared", 2).added());
        assertEquals("applied timed:shared 0->2 on Alex\nquantity timed:shared 0->2", TimedTestMod.take());
        // Zombie gets one stack credited to dev with a 15-tick duration, and remainingTicks
        // reports all 15 because no tick has run yet.
        assertEquals(1, statuses.apply(zombie, "timed:shared", 1, dev, 15).added());
        assertEquals(15, statuses.remainingTicks(zombie, "timed:shared"));
        // Removing one of alex's two stacks reports before as 2 and leaves a count of 1.
        assertEquals("2->1", statuses.remove(alex, "timed:shared", 1).before() + "->" + statuses.count(alex, "timed:shared"));
        assertEquals(3, statuses.setCount(alex, "timed:shared", 3, StatusService.NO_SOURCE).after());
        // Only the start of the log is checked: it opens with zombie's apply, which names dev's
        // func_110124_au value as its source.
        assertTrue(TimedTestMod.take().startsWith("applied timed:shared 0->1 source=" + dev.func_110124_au() + " on Zombie"));

        // Fifteen ticks end zombie's 15-tick stack, so the interval lines for both entities come
        // first, followed by zombie's quantity and removed lines, each with reason expired.
        game.run("tick 15");
        assertEquals("interval timed:shared 3->3 on Alex\ninterval timed:shared 1->1 on Zombie"
                + "\nquantity timed:shared 1->0 reason=expired\nremoved timed:shared 1->0 reason=expired", TimedTestMod.take());
        assertFalse(statuses.has(zombie, "timed:shared"));
        // Alex outlives the ticks with its 3 stacks and 25 ticks left, 15 fewer than the 40 a
        // fresh apply reports in limitAndRefreshRulesDecideStacksAndTime.
        assertEquals(25, statuses.remainingTicks(alex, "timed:shared"));
        assertEquals(3, statuses.clear(alex, "timed:shared").before());
        assertEquals("quantity timed:shared 3->0 reason=removed\nremoved timed:shared 3->0 reason=removed",
                TimedTestMod.take());
        assertFalse(statuses.has(alex, "timed:shared"));
    }

    @Test
    public void perSourceStacksKeepTheirOwnGroups() {
        // Each apply names a different source and so opens its own group, and a duration of 0
        // still shows as 20 in the snapshot.
        statuses.apply(alex, "timed:owned", 1, dev, 0);
        statuses.apply(alex, "timed:owned", 2, zombie, 10);
        statuses.apply(alex, "timed:owned", 1);
        // Sources come back in the order their groups were first added.
        assertEquals(Arrays.asList(dev.func_110124_au(), zombie.func_110124_au(), StatusService.NO_SOURCE),
                statuses.sources(alex, "timed:owned"));
        StatusSnapshot.Entry entry = statuses.snapshot(alex).entries().get(0);
        assertEquals("[" + dev.func_110124_au() + ":1/20, " + zombie.func_110124_au() + ":2/10, "
                + StatusService.NO_SOURCE + ":1/20]", entry.groups().toString());
        // The entry's count is the sum of its groups: 1 + 2 + 1 = 4.
        assertEquals(4, entry.count());

        // Asking zombie's group to drop 5 removes only the 2 it has, and after is the total left
        // across all groups: 1 + 1 = 2.
        assertEquals(2, statuses.remove(alex, "timed:owned", 5, zombie.func_110124_au()).after());
        assertEquals(0, statuses.count(alex, "timed:owned", zombie.func_110124_au()));
        // setCount with a source changes only that group, so dev's 1 becomes 2, while after again
        // totals every group: 2 + 1 = 3.
        assertEquals(3, statuses.setCount(alex, "timed:owned", 2, dev.func_110124_au()).after());
        assertEquals(2, statuses.count(alex, "timed:owned", dev.func_110124_au()));
        statuses.clear(alex, "timed:owned");
    }

    @Test
    public void limitAndRefreshRulesDecideStacksAndTime() {
        statuses.apply(zombie, "timed:shared", 2);
        game.run("tick 10");
        // Two stacks are on the zombie ten ticks after the first apply, and only one more fits, so
        // the status is capped at 3 stacks. The accepted stack refreshes the time to 40.
        assertEquals("added=1 rejected=1", statuses.apply(zombie, "timed:shared", 2).toString());
        assertEquals(40, statuses.remainingTicks(zombie, "timed:shared"));
        game.run("tick 5");
        assertEquals(1, statuses.apply(zombie, "timed:shared", 1).rejected());
        // Still 40 rather than 35 after five more ticks, so the rejected apply refreshed the time
        // as well.
        assertEquals(40, statuses.remainingTicks(zombie, "timed:shared"));
        assertFalse(statuses.apply(zombie, "timed:shared", 0).succeeded());

        statuses.apply(zombie, "timed:extend", 1);
        statuses.apply(zombie, "timed:preserve", 1);
        game.run("tick 10");
        statuses.apply(zombie, "timed:extend", 1);
        statuses.apply(zombie, "timed:preserve", 1);
        // Ten ticks after the first stack, a second apply lengthens extend's time to 50, while
        // preserve keeps the 20 it had left.
        assertEquals(50, statuses.remainingTicks(zombie, "timed:extend"));
        assertEquals(20, statuses.remainingTicks(zombie, "timed:preserve"));
        game.run("tick 5");
        assertEquals(1, statuses.apply(zombie, "timed:extend", 1).rejected());
        // The rejected apply left extend's time alone: 50 minus the 5 ticks run gives 45.
        assertEquals(45, statuses.remainingTicks(zombie, "timed:extend"));
        for (String id : new String[] {"timed:shared", "timed:extend", "timed:preserve"}) statuses.clear(zombie, id);
    }

    @Test
    public void expirationModesEndStacksTheirOwnWay() {
        statuses.apply(zombie, "timed:owned", 2, dev, 0);
        statuses.apply(zombie, "timed:independent", 1);
        statuses.apply(zombie, "timed:none", 2);
        game.run("tick 5");
        statuses.apply(zombie, "timed:independent", 1);
        game.run("tick 5");
        // At tick 10 the independent stack applied at tick 0 is gone, while the one applied at
        // tick 5 remains.
        assertEquals(1, statuses.count(zombie, "timed:independent"));
        game.run("tick 10");
        // At tick 20 owned has lost one of its two stacks, and independent's stack from tick 5 has
        // ended too.
        assertEquals("1 0", statuses.count(zombie, "timed:owned") + " " + statuses.count(zombie, "timed:independent"));
        game.run("tick 20");
        assertFalse(statuses.has(zombie, "timed:owned"));
        // By tick 40 owned's second stack has also run out, while none still holds both stacks and
        // reports -1 for its time.
        assertEquals("2 -1", statuses.count(zombie, "timed:none") + " " + statuses.remainingTicks(zombie, "timed:none"));
        statuses.clear(zombie, "timed:none");
    }
}
