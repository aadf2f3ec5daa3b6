/*
 * Drives pools and cooldowns through StatusworksApi in a shared running game with TimedTestMod.
 * Its callbacks log pool amount, full, empty, target and removal events and cooldown ends, and
 * TimedTestMod.take drains them. Entities live on across tests, so the pool tests remove the pools
 * they made.
 */
package com.veldemex.statusworks.core.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;
import com.veldemex.statusworks.api.CooldownChange;
import com.veldemex.statusworks.api.CooldownService;
import com.veldemex.statusworks.api.PoolService;
import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.core.TimedTestMod;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pools and cooldowns driven through StatusworksApi on the launched mod, moving as the server ticks. */
public class PoolCooldownJobsTest extends Game.Shared {

    private static PoolService pools;

    @BeforeClass
    public static void start() throws Exception {
        start(TimedTestMod.class);
        pools = StatusworksApi.pools();
    }

    @Test
    public void poolsChangeTickAndEndWithTheirCallbacks() {
        // Drains leftover callbacks so the log checks start clean.
        TimedTestMod.take();
        assertEquals(4, pools.add(alex, "timed:fixed", 4).after(), 0);
        // timed:fixed rises by 1 each tick on its own: 4 becomes 7 after three ticks, so
        // subtracting 2 gives 5.
        game.run("tick 3");
        assertEquals(5, pools.subtract(alex, "timed:fixed", 2).after(), 0);
        assertEquals(9, pools.set(alex, "timed:fixed", 9).after(), 0);
        game.run("tick 2");
        // Changes made through the API log amount lines but ticking does not; reaching capacity 10
        // from 9 logs full.
        assertEquals("amount timed:fixed 0.0->4.0 of 10.0\namount timed:fixed 7.0->5.0 of 10.0"
                + "\namount timed:fixed 5.0->9.0 of 10.0\nfull timed:fixed 9.0->10.0 of 10.0", TimedTestMod.take());
        // Raising the capacity to 20 keeps the amount at 10.
        pools.setCapacity(alex, "timed:fixed", 20);
        assertEquals("10.0 20.0", pools.get(alex, "timed:fixed").amount() + " " + pools.get(alex, "timed:fixed").capacity());
        pools.set(alex, "timed:fixed", 0);
        // Setting 0 logs both the amount change and empty.
        assertEquals("amount timed:fixed 10.0->0.0 of 20.0\nempty timed:fixed 10.0->0.0 of 20.0", TimedTestMod.take());

        pools.add(zombie, "timed:fixed", 1);
        // While paused, the zombie's pool stays at 1 through five ticks; once resumed it reaches
        // 10 within the next ten.
        pools.pause(zombie, "timed:fixed");
        pools.add(zombie, "timed:life", 5);
        pools.setLifetime(zombie, "timed:life", 10);
        // Lifetime 10 extended by 5 gives 15; five ticks plus ten end it with reason expired.
        pools.extendLifetime(zombie, "timed:life", 5);
        assertEquals(15, pools.get(zombie, "timed:life").remainingLifetime());
        game.run("tick 5");
        assertEquals(1, pools.get(zombie, "timed:fixed").amount(), 0);
        pools.resume(zombie, "timed:fixed");
        TimedTestMod.take();
        game.run("tick 10");
        assertEquals(10, pools.get(zombie, "timed:fixed").amount(), 0);
        assertNull(pools.get(zombie, "timed:life"));
        assertEquals("full timed:fixed 9.0->10.0 of 10.0\npool removed timed:life 5.0->0.0 of 10.0 reason=expired",
                TimedTestMod.take());
        assertEquals(10, pools.remove(zombie, "timed:fixed").before(), 0);
        assertEquals("pool removed timed:fixed 10.0->0.0 of 10.0 reason=removed", TimedTestMod.take());
        // Removes Alex's pool so later tests start without it.
        pools.remove(alex, "timed:fixed");
    }

    @Test
    public void progressionsMoveTheAmountEachTick() {
        // Each pool starts at 0 and moves only by its own progression.
        pools.add(dev, "timed:capacity", 0);
        pools.add(dev, "timed:current", 0);
        pools.add(dev, "timed:target", 0);
        TimedTestMod.take();
        game.run("tick 10");
        assertEquals("10.0 20.0", pools.get(dev, "timed:capacity").amount() + " " + pools.get(dev, "timed:target").amount());
        // After ten ticks timed:target is at 20 with 30 ticks to its deadline, so at 2 a tick over
        // 40 ticks it reaches the 80 logged later.
        assertEquals(30, pools.get(dev, "timed:target").remainingToDeadline());
        game.run("tick 10");
        assertEquals(50, pools.get(dev, "timed:current").amount(), 1e-9);
        assertEquals("empty timed:capacity 1.0->0.0 of 20.0", TimedTestMod.take());
        game.run("tick 7");
        assertEquals(0, pools.get(dev, "timed:current").amount(), 0);
        game.run("tick 30");
        // Once the deadline is reached, target logs its last 78 to 80 step and remainingToDeadline
        // becomes -1.
        assertEquals("target timed:target 78.0->80.0 of 100.0", TimedTestMod.take());
        assertEquals("80.0 -1", pools.get(dev, "timed:target").amount() + " " + pools.get(dev, "timed:target").remainingToDeadline());
        for (String id : new String[] {"timed:capacity", "timed:current", "timed:target"}) pools.remove(dev, id);
    }

    @Test
    public void cooldownsStartAdjustAndEnd() {
        CooldownService cooldowns = StatusworksApi.cooldowns();
        // A fresh start uses the default 20 ticks; a given length such as 5 replaces it.
        assertEquals("0->20", change(cooldowns.start(alex, "timed:cooldown")));
        assertEquals("0->5", change(cooldowns.start(zombie, "timed:cooldown", 5)));
        // Starting a running cooldown with 3 leaves it at 20, and startIfReady refuses while it
        // runs.
        assertEquals("20->20", change(cooldowns.start(alex, "timed:cooldown", 3)));
        assertFalse(cooldowns.startIfReady(alex, "timed:cooldown"));
        assertEquals("20->30", change(cooldowns.extend(alex, "timed:cooldown", 10)));
        assertEquals("30->25", change(cooldowns.reduce(alex, "timed:cooldown", 5)));
        // Extend and reduce shift the remaining time; restart sets it outright to 8.
        assertEquals("25->8", change(cooldowns.restart(alex, "timed:cooldown", 8)));
        TimedTestMod.take();
        game.run("tick 5");
        // Five ticks end the zombie's 5-tick cooldown as expired and leave Alex at 3.
        assertEquals("ended timed:cooldown reason=expired on Zombie", TimedTestMod.take());
        assertTrue(cooldowns.startIfReady(zombie, "timed:cooldown", 4));
        assertEquals("3 4", cooldowns.remaining(alex, "timed:cooldown") + " " + cooldowns.remaining(zombie, "timed:cooldown"));
        assertEquals("3->0", change(cooldowns.clear(alex, "timed:cooldown")));
        assertFalse(cooldowns.isRunning(alex, "timed:cooldown"));
        // Reducing a stopped cooldown fails, while reducing 4 by 9 stops at 0 and ends it as
        // removed, like clear.
        assertFalse(cooldowns.reduce(alex, "timed:cooldown", 1).succeeded());
        assertEquals("4->0", change(cooldowns.reduce(zombie, "timed:cooldown", 9)));
        assertEquals("ended timed:cooldown reason=removed on Alex\nended timed:cooldown reason=removed on Zombie",
                TimedTestMod.take());
    }

    /**
     * Formats a change as before->after.
     */
    private static String change(CooldownChange change) {
        return change.before() + "->" + change.after();
    }
}
