/*
 * Calls each script-facing class directly, as a script would, against one game launched with
 * ScriptMod. It then checks the returned results, the lines recorded by ScriptMod's callbacks, and
 * the console output. All tests share the game and its three entities.
 */
package com.veldemex.statusworks.compat.crafttweaker;

import static com.veldemex.statusworks.Game.has;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;

import crafttweaker.api.entity.IEntity;
import crafttweaker.api.minecraft.CraftTweakerMC;

import java.util.Arrays;

import net.minecraft.util.EnumParticleTypes;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each mods.statusworks class called as a script calls it, on the launched game with {@link ScriptMod}. */
public class ScriptsTest {

    /**
     * The players and the zombie are wrapped as script entities once; the id strings are the form
     * the API takes for sources and returns for marks.
     */
    static Game game;
    static IEntity dev, alex, zombie;
    static String devId, alexId, zombieId;

    @BeforeClass
    public static void start() throws Exception {
        game = new Game(ScriptMod.class);
        dev = CraftTweakerMC.getIEntity(game.launcher.server.findEntity("Dev"));
        alex = CraftTweakerMC.getIEntity(game.launcher.server.findEntity("Alex"));
        zombie = CraftTweakerMC.getIEntity(game.launcher.server.findEntity(game.zombie()));
        devId = ZsStatuses.idOf(dev);
        alexId = ZsStatuses.idOf(alex);
        zombieId = ZsStatuses.idOf(zombie);
    }

    @AfterClass
    public static void stop() {
        game.stop();
    }

    /**
     * Fails with the whole call log as its message, so a missing line can be compared with the
     * lines that were recorded.
     */
    private static void called(String line) {
        assertTrue(ScriptMod.CALLS.toString(), ScriptMod.CALLS.contains(line));
    }

    @Test
    public void builtDefinitionsRegisterWithTheirSettingsAndInvalidOnesAreRefusedAtLoadComplete() {
        // All seven register() calls returned true, including the invalid script:bad, which the
        // listing then shows as invalid.
        assertEquals(Arrays.asList(true, true, true, true, true, true, true), ScriptMod.REGISTERED);
        has(game.run("/statusworks definitions"),
                "status script:burn origin=scripttest limit=3 duration=100 mode=shared refresh=reset ownership=per_source harmful",
                "pool script:mana origin=scripttest capacity=10 start=full rule=fixed drain 20",
                "mark script:tag origin=scripttest limit=1 overflow=replace_oldest refresh=reset duration=200 contributions=0/1",
                "cooldown script:rest origin=scripttest duration=40",
                "invalid script:bad [bad-limit] limit 0 is below 1 (source scripttest)");
        // Once loading has finished, registering a new definition returns false.
        assertFalse(ZsStatuses.define("script:late").register());
    }

    @Test
    public void statusesChangeAndReadStacksBySource() {
        ZsResult r = ZsStatuses.addFrom(alex, "script:burn", 2, dev, 60);
        assertEquals("succeeded", r.asString());
        assertEquals(2, r.added());
        assertTrue(ZsStatuses.hasStatus(alex, "script:burn"));
        assertArrayEquals(new String[] {devId}, ZsStatuses.sources(alex, "script:burn"));
        assertEquals(2, ZsStatuses.countFrom(alex, "script:burn", devId));
        assertEquals(60, ZsStatuses.remainingFrom(alex, "script:burn", devId));
        called("applied script:burn Alex 0->2 from Dev " + devId);
        game.run("tick 1");
        // After one tick the two burn stacks add 2 each to maximum health: 20 + 4 = 24.
        has(game.run("/statusworks inspect Alex"), "health=20/24");

        // The burn limit of 3 holds per source: four unsourced stacks fill a separate group to 3
        // and one is rejected, leaving a total of 2 + 3 = 5.
        assertEquals(1, ZsStatuses.add(alex, "script:burn", 4).rejected());
        // Reads 59, Dev's 60 less one tick, rather than the 100-tick default of the new group.
        assertEquals(59, ZsStatuses.remaining(alex, "script:burn"));
        // setCount changes only Dev's group, 2 to 1, so the total goes from 5 to 4; the removals
        // that follow take it to 3, 2 and 0.
        r = ZsStatuses.setCount(alex, "script:burn", 1, devId);
        assertEquals(5.0, r.before(), 0);
        assertEquals(4.0, r.after(), 0);
        assertEquals(3.0, ZsStatuses.removeFrom(alex, "script:burn", 1, devId).after(), 0);
        assertEquals(2.0, ZsStatuses.remove(alex, "script:burn", 1).after(), 0);
        assertEquals(0.0, ZsStatuses.clear(alex, "script:burn").after(), 0);
        // The clear's callback records the step from 2 to 0 with reason removed.
        called("removed script:burn Alex 2->0 removed");
    }

    @Test
    public void poolsChangeAndReadThroughPoolInfo() {
        // No pool exists until the first change; adding 0 creates it at its full start amount of
        // 10.
        assertNull(ZsPools.get(alex, "script:mana"));
        assertEquals(10.0, ZsPools.add(alex, "script:mana", 0).after(), 0);
        ZsResult r = ZsPools.set(alex, "script:mana", 4);
        assertEquals(10.0, r.before(), 0);
        assertEquals(4.0, r.after(), 0);
        assertEquals(3.0, ZsPools.subtract(alex, "script:mana", 1).after(), 0);
        assertTrue(ZsPools.setCapacity(alex, "script:mana", 20).succeeded());
        assertTrue(ZsPools.setLifetime(alex, "script:mana", 100).succeeded());
        assertTrue(ZsPools.extendLifetime(alex, "script:mana", 50).succeeded());
        assertTrue(ZsPools.pause(alex, "script:mana").succeeded());
        ZsPools.Info info = ZsPools.get(alex, "script:mana");
        assertEquals(3.0, info.amount(), 0);
        assertEquals(20.0, info.capacity(), 0);
        // 3/20 = 0.15, and the lifetime is 100 plus the extension of 50, still 150 because no tick
        // has passed.
        assertEquals(0.15, info.fill(), 1e-9);
        assertEquals(150, info.remainingLifetime());
        assertEquals("paused", info.progression());
        assertTrue(ZsPools.resume(alex, "script:mana").succeeded());
        assertEquals("active", ZsPools.get(alex, "script:mana").progression());
        // Draining one a tick, 3 reaches 0 in three ticks; the empty callback sees the last step,
        // 1.0 to 0.0, with capacity 20.
        game.run("tick 10");
        called("empty script:mana Alex 1.0->0.0/20.0");
        assertTrue(ZsPools.remove(alex, "script:mana").succeeded());
        assertFalse(ZsPools.hasPool(alex, "script:mana"));
    }

    @Test
    public void cooldownsStartChangeAndEnd() {
        // Starting without a duration uses the default of 40.
        ZsResult r = ZsCooldowns.start(alex, "script:rest");
        assertEquals(0.0, r.before(), 0);
        assertEquals(40.0, r.after(), 0);
        // Not ready while running, so nothing starts.
        assertFalse(ZsCooldowns.startIfReady(alex, "script:rest"));
        // restart sets 10, extend 5 gives 15, and reduce 3 gives 12.
        assertEquals(10.0, ZsCooldowns.restart(alex, "script:rest", 10).after(), 0);
        assertEquals(15.0, ZsCooldowns.extend(alex, "script:rest", 5).after(), 0);
        assertEquals(12.0, ZsCooldowns.reduce(alex, "script:rest", 3).after(), 0);
        assertEquals(12, ZsCooldowns.remaining(alex, "script:rest"));
        assertEquals(0.0, ZsCooldowns.clear(alex, "script:rest").after(), 0);
        // clear reports the reason removed; running out later reports expired.
        called("ended script:rest Alex removed");
        assertTrue(ZsCooldowns.startIfReadyFor(alex, "script:rest", 7));
        assertTrue(ZsCooldowns.isRunning(alex, "script:rest"));
        // Eight ticks outlast the 7-tick run, so it has ended by the time of the check.
        game.run("tick 8");
        assertFalse(ZsCooldowns.isRunning(alex, "script:rest"));
        called("ended script:rest Alex expired");
        assertEquals(20.0, ZsCooldowns.startFor(alex, "script:rest", 20).after(), 0);
    }

    @Test
    public void marksRelateEntitiesAndReadThroughMarkInfo() {
        // Dev may hold only one target, so marking the zombie replaces Alex, reported with Alex's
        // id and an onRemoved reason of replaced.
        assertEquals("created", ZsMarks.mark(dev, alex, "script:tag").outcome());
        ZsResult r = ZsMarks.mark(dev, zombie, "script:tag");
        assertEquals("replaced", r.outcome());
        assertEquals(alexId, r.replacedTarget());
        called("marked script:tag Dev>Alex " + devId + ">" + alexId);
        called("unmarked Alex replaced");
        ZsMarks.Info[] targets = ZsMarks.targets(dev, "script:tag");
        assertEquals(1, targets.length);
        assertEquals("script:tag", targets[0].definitionId());
        assertEquals(devId + ">" + zombieId, targets[0].sourceId() + ">" + targets[0].targetId());
        assertSame(CraftTweakerMC.getEntity(zombie), CraftTweakerMC.getEntity(targets[0].other()));
        assertTrue(targets[0].active());
        // Still the full default of 200, since no tick has passed.
        assertEquals(200, targets[0].remaining());
        assertSame(CraftTweakerMC.getEntity(dev), CraftTweakerMC.getEntity(ZsMarks.sources(zombie, "script:tag")[0].other()));
        assertSame(CraftTweakerMC.getEntity(zombie), CraftTweakerMC.getEntity(ZsMarks.targetEntities(dev, "script:tag")[0]));
        // Alex marking the zombie as well gives the zombie two sources, while Dev still has its
        // one target.
        assertEquals("created", ZsMarks.markFor(alex, zombie, "script:tag", 30).outcome());
        assertEquals(2, ZsMarks.sourceEntities(zombie, "script:tag").length);
        assertEquals(2, ZsMarks.sourceCount(zombie, "script:tag"));
        assertEquals(1, ZsMarks.targetCount(alex, "script:tag"));
        assertEquals(30, ZsMarks.targets(alex, "script:tag")[0].remaining());
        // After Alex's mark is removed, the zombie keeps only Dev's mark, which clearTarget ends
        // as the one mark counted.
        assertTrue(ZsMarks.unmark(alex, zombie, "script:tag"));
        assertFalse(ZsMarks.isMarked(alex, zombie, "script:tag"));
        assertEquals(1, ZsMarks.clearTarget(zombie, "script:tag"));
        ZsMarks.mark(alex, dev, "script:tag");
        assertEquals(1, ZsMarks.clearSource(alex, "script:tag"));
        assertEquals(0, ZsMarks.sourceCount(dev, "script:tag"));
    }

    @Test
    public void contributionsReadEachKeyAndTheTotal() {
        // Two stacks from Alex plus one unsourced stack make three, at 1.5 each, for 4.5 under the
        // single key read below.
        ZsStatuses.addFrom(dev, "script:might", 2, alex, 100);
        ZsStatuses.add(dev, "script:might", 1);
        game.run("tick 1");
        assertArrayEquals(new String[] {"status:script:might#0"}, ZsContributions.keys(dev, "statusdemo:power"));
        assertEquals(4.5, ZsContributions.value(dev, "statusdemo:power", "status:script:might#0"), 1e-9);
        // A key with no contribution reads as 0.
        assertEquals(0.0, ZsContributions.value(dev, "statusdemo:power", "nothing"), 0);
        assertEquals(4.5, ZsContributions.total(dev, "statusdemo:power"), 1e-9);
    }

    @Test
    public void presentationShowsTheStatusOnTheClient() {
        // After ten ticks the client shows the burn icon and presentation texts, and the flame
        // particles set in the presentation have been counted.
        ZsStatuses.add(dev, "script:burn", 1);
        String hud = game.run("tick 10", "inventory 410 10");
        has(hud, "item minecraft:blaze_powder@0 405,4", "\"Burn\"", "\"Harmful\"", "\"Hot\"");
        assertTrue(game.launcher.client.field_71441_e.particleCounts.get(EnumParticleTypes.FLAME) > 0);
    }

    @Test
    public void badSourceTextsUnknownIdsAndThrowingFunctionsFailWithoutHarm() {
        // One burn stack on the zombie, which the failing calls below must leave at 1.
        ZsStatuses.add(zombie, "script:burn", 1);
        // Source texts that are not a uuid fail before any change, and the reads that take one
        // give 0 and -1.
        assertEquals("failed: source \"nope\" is not a uuid", ZsStatuses.removeFrom(zombie, "script:burn", 1, "nope").asString());
        ZsResult r = ZsStatuses.setCount(zombie, "script:burn", 3, "");
        assertFalse(r.succeeded());
        assertEquals("source \"\" is not a uuid", r.failure());
        assertEquals(1, ZsStatuses.count(zombie, "script:burn"));
        assertEquals(0, ZsStatuses.countFrom(zombie, "script:burn", "nope"));
        assertEquals(-1, ZsStatuses.remainingFrom(zombie, "script:burn", "nope"));
        assertEquals("failed: no status is registered with id script:none", ZsStatuses.add(zombie, "script:none", 1).asString());
        assertEquals("entity Zombie has no pool script:mana", ZsPools.remove(zombie, "script:mana").failure());
        // Marking oneself is rejected with its own failure text.
        r = ZsMarks.mark(zombie, zombie, "script:tag");
        assertEquals("rejected", r.outcome());
        assertEquals("failed: an entity cannot mark itself", r.asString());
        // The throwing applied callback does not undo the apply; the failure is recorded and shows
        // in the errors command.
        assertTrue(ZsStatuses.add(zombie, "script:faulty", 1).succeeded());
        assertEquals(1, ZsStatuses.count(zombie, "script:faulty"));
        has(game.run("/statusworks errors"), "script:faulty applied: 1 failure(s)");
    }

    @Test
    public void sourcelessStacksReadBackByTheTextTheirSourceGives() {
        // sources lists unsourced stacks with a text that countFrom and removeFrom accept back, so
        // they can be addressed like any other source.
        ZsStatuses.add(zombie, "script:might", 2);
        String none = ZsStatuses.sources(zombie, "script:might")[0];
        assertEquals("00000000-0000-0000-0000-000000000000", none);
        assertEquals(2, ZsStatuses.countFrom(zombie, "script:might", none));
        assertEquals(1.0, ZsStatuses.removeFrom(zombie, "script:might", 1, none).after(), 0);
        called("might from []");
    }
}
