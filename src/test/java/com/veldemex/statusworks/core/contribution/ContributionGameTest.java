/*
 * Runs the contribution system inside one launched game shared by every test, started once and
 * stopped once, so each test clears what it applied. Commands go through game.run, and printed
 * inspect and callback lines are matched with has. Helpers read attribute instances and
 * contribution groups directly. The tests cover attribute modifiers from statuses, pools and
 * marks, lowered max health, value notices and availability of the contribtest:ward group type,
 * and how contributions survive logout, death, travel and rejoin.
 */
package com.veldemex.statusworks.core.contribution;

import static com.veldemex.statusworks.Game.count;
import static com.veldemex.statusworks.Game.has;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.veldemex.statusworks.Game;
import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.api.contribution.ContributionGroup;
import com.veldemex.statusworks.api.contribution.GroupAvailability;

import java.io.IOException;
import java.util.Collections;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Launcher;

/** The contribution jobs through the launched game with the example mod and {@link ContributionTestMod}. */
public class ContributionGameTest {

    private static final String WARD = "contribtest:ward";
    private static Game game;
    /**
     * Read once at start because commands need the zombie's name as a target.
     */
    private static String zombie;

    @BeforeClass
    public static void start() throws IOException {
        game = new Game(ContributionTestMod.class);
        zombie = game.zombie();
    }

    @AfterClass
    public static void stop() {
        game.stop();
    }

    /**
     * Looks the entity up on every call because logout, respawn and login replace the object. The
     * cast assumes the name belongs to a living entity.
     */
    private static EntityLivingBase entity(String name) {
        return (EntityLivingBase) game.launcher.server.findEntity(name);
    }

    private static IAttributeInstance attribute(String name, String attribute) {
        return entity(name).func_110140_aT().func_111152_a(attribute);
    }

    private static ContributionGroup group(String name) {
        return StatusworksApi.contributions().group(entity(name), WARD);
    }

    @Test
    public void attributeContributionsFollowStacksAmountsAndMarksAreNotSavedAndComeBackOnLoad() {
        String alex = Launcher.offlineId("Alex").toString();
        // Two stacks of chill show value -0.2 under op 2, so -0.1 per stack. current=0.08 is the
        // base 0.1 × (1 − 0.2).
        has(game.run("/statusworks status apply Alex statusdemo:chill 2", "/statusworks inspect Alex"),
                "  contribution status:statusdemo:chill#0 attribute generic.movementSpeed op=2 current=0.08 value=-0.2\n");
        // A third chill stack makes -0.3 and 0.07. Charge at 37 of 100 with update step 10 gives
        // PER_FILL 10 a value of 4, a fill of 0.4 rather than 0.37. Armor current=6 is that 4 plus
        // the hunted mark's 2. Each tether adds 0.5 under op 1 on Dev, its source, once per
        // target, so 0.1 × (1 + 0.5 + 0.5) = 0.2.
        String out = game.run("/statusworks status apply Alex statusdemo:chill 1",
                "/statusworks pool apply Alex contribtest:charge 37",
                "/statusworks mark apply Dev Alex statusdemo:hunted",
                "/statusworks mark apply Dev Alex contribtest:tether",
                "/statusworks mark apply Dev " + zombie + " contribtest:tether",
                "/statusworks inspect Alex", "/statusworks inspect Dev");
        has(out, " generic.movementSpeed op=2 current=0.07 value=-0.3\n",
                "  contribution pool:contribtest:charge#0 attribute generic.armor op=0 current=6 value=4\n",
                "  contribution mark:statusdemo:hunted#0@target:" + Launcher.offlineId("Dev")
                        + " attribute generic.armor op=0 current=6 value=2\n",
                "  contribution mark:contribtest:tether#0@source:" + alex
                        + " attribute generic.movementSpeed op=1 current=0.2 value=0.5\n",
                "  contribution mark:contribtest:tether#0@source:" + zombie
                        + " attribute generic.movementSpeed op=1 current=0.2 value=0.5\n");
        // None of these modifiers is saved with the entity, so after a reload they must be rebuilt
        // rather than read back.
        for (AttributeModifier m : attribute("Alex", "generic.armor").getModifiers()) assertFalse(m.isSaved());

        // Health above the base maximum survives the load only when the modifiers are back before it is read.
        game.run("/statusworks status apply Alex contribtest:hale 1");
        EntityLivingBase before = entity("Alex");
        // 30 is above the base maximum of 20 and fits only under hale's +10.
        before.func_70606_j(30);
        out = game.run("logout Alex", "login Alex", "/statusworks inspect Alex");
        // Login created a new entity object, so every value checked below was rebuilt on the new
        // one.
        assertNotSame(before, entity("Alex"));
        has(out, "  health=30/30\n", " generic.movementSpeed op=2 current=0.07 value=-0.3\n",
                " generic.armor op=0 current=6 value=4\n");

        out = game.run("/statusworks status clear Alex statusdemo:chill", "/statusworks status clear Alex contribtest:hale",
                "/statusworks pool clear Alex contribtest:charge",
                "/statusworks mark clear Dev Alex statusdemo:hunted", "/statusworks mark clear Dev Alex contribtest:tether",
                "/statusworks mark clear Dev " + zombie + " contribtest:tether", "/statusworks inspect Alex",
                "/statusworks inspect Dev");
        // After the clears, no contribution lines remain in either inspect output and the
        // attributes are back at their base values.
        assertFalse(out, out.contains("contribution"));
        assertEquals(0.1, attribute("Alex", "generic.movementSpeed").func_111126_e(), 1e-9);
        assertEquals(0.0, attribute("Alex", "generic.armor").func_111126_e(), 1e-9);
        assertEquals(0.1, attribute("Dev", "generic.movementSpeed").func_111126_e(), 1e-9);
    }

    @Test
    public void aLoweredMaxHealthHoldsHealth() {
        // Three frail stacks at −4 each take 12 from 20, so the maximum is 8 and health is pulled
        // down to 8.
        has(game.run("/statusworks status apply " + zombie + " contribtest:frail 3", "/statusworks inspect " + zombie),
                "  health=8/8\n", " generic.maxHealth op=0 current=8 value=-12\n");
        // Removing one stack raises the maximum to 12, but health stays at 8 and is not raised
        // back.
        has(game.run("/statusworks status remove " + zombie + " contribtest:frail 1", "/statusworks inspect " + zombie),
                "  health=8/12\n");
        game.run("/statusworks status clear " + zombie + " contribtest:frail");
        // One stack after the clear gives 20 − 4 = 16, with health still at 8.
        has(game.run("/statusworks status apply " + zombie + " contribtest:frail 1", "/statusworks inspect " + zombie),
                "  health=8/16\n");
        game.run("/statusworks status clear " + zombie + " contribtest:frail");
        assertEquals(20.0, entity(zombie).func_110138_aP(), 1e-9);
        assertEquals(8.0, entity(zombie).func_110143_aJ(), 1e-9);
    }

    @Test
    public void valueContributionsReachTheirTypeWhileItApplies() {
        // Dev's charge at 37 reaches the ward type as 40.0, the step-rounded amount. Its key ends
        // in #1 because ward is the pool's second contribution. The zombie is not a player, so
        // appliesTo keeps it out and no notice prints for it.
        String out = game.run("/statusworks pool apply Dev contribtest:charge 37",
                "/statusworks pool apply " + zombie + " contribtest:charge 37",
                "/statusworks pool apply Dev statusdemo:focus 10");
        has(out, "ward value Dev pool:contribtest:charge#1 40.0", "power of Dev is 5.0");
        assertFalse(out, out.contains("ward value Zombie"));
        assertEquals(Collections.singletonMap("pool:contribtest:charge#1", 40.0),
                StatusworksApi.contributions().currentValues(entity("Dev"), WARD));
        assertEquals(Collections.singletonMap("pool:statusdemo:focus#0", 5.0),
                StatusworksApi.contributions().currentValues(entity("Dev"), "statusdemo:power"));
        assertEquals(Collections.emptyMap(), StatusworksApi.contributions().currentValues(entity(zombie), WARD));

        // 96 is below capacity and so may not show the full value; it is reported as 90.0, since
        // only a full pool reaches the top.
        has(game.run("/statusworks pool set Dev contribtest:charge 96"), "ward value Dev pool:contribtest:charge#1 90.0");
        out = game.run("/statusworks pool clear Dev contribtest:charge", "/statusworks pool clear Dev statusdemo:focus",
                "/statusworks pool clear " + zombie + " contribtest:charge");
        has(out, "ward end Dev pool:contribtest:charge#1", "power of Dev ended");
        assertEquals(Collections.emptyMap(), StatusworksApi.contributions().currentValues(entity("Dev"), WARD));
    }

    @Test
    public void groupTypesAreInvalidatedAndSettledAndReportTheirAvailability() {
        // Applying 50 prints invalidate first, then the value while the group is UPDATING, then
        // settled once the group is AVAILABLE with the settled map.
        has(game.run("/statusworks pool apply Dev contribtest:charge 50"), "ward invalidate Dev refused=false\n",
                "ward value Dev pool:contribtest:charge#1 50.0 group=UPDATING\n",
                "ward settled Dev {pool:contribtest:charge#1=50.0} group=AVAILABLE {pool:contribtest:charge#1=50.0}\n");
        assertEquals(Collections.singletonMap("pool:contribtest:charge#1", 50.0), group("Dev").values());
        // The zombie is not a player, so its ward group is UNAVAILABLE. The same holds for Dev
        // under statusdemo:power.
        assertEquals(GroupAvailability.UNAVAILABLE, group(zombie).availability());
        assertEquals(GroupAvailability.UNAVAILABLE,
                StatusworksApi.contributions().group(entity("Dev"), "statusdemo:power").availability());

        // Each notice adds to the pool: the passes queue (PENDING) and the ninth waits for the next tick.
        game.run("/statusworks pool clear Dev contribtest:charge");
        ContributionTestMod.feed = true;
        String out = game.run("/statusworks pool apply Dev contribtest:charge 10");
        // With feed on, each notice adds 10, so one apply chains notices at 10, 20 … 80. After 8
        // passes in a row the rest wait, and the group shows PENDING.
        has(out, "ward value Dev pool:contribtest:charge#1 80.0 group=PENDING", "after 8 passes in a row");
        assertEquals(8, count(out, "ward value Dev"));
        // The next tick drains the waiting passes and reaches 90 and then the capacity of 100.
        // feed is switched off only after this tick so those passes keep adding.
        out = game.run("tick 1");
        ContributionTestMod.feed = false;
        has(out, "ward value Dev pool:contribtest:charge#1 90.0", "ward value Dev pool:contribtest:charge#1 100.0");
        assertEquals(GroupAvailability.AVAILABLE, group("Dev").availability());

        // With invalidate refused the group is FAILED. Over 1300 ticks it is retried 60 times and
        // then reported still failed, staying FAILED.
        ContributionTestMod.refuse = true;
        game.run("/statusworks pool set Dev contribtest:charge 50");
        assertEquals(GroupAvailability.FAILED, group("Dev").availability());
        out = game.run("tick 1300");
        has(out, "still failed after 60 retries");
        assertEquals(60, count(out, "ward invalidate Dev refused=true"));
        assertEquals(GroupAvailability.FAILED, group("Dev").availability());
        ContributionTestMod.refuse = false;
        // Once invalidate is accepted again, the next change brings the group back with the new
        // value.
        game.run("/statusworks pool set Dev contribtest:charge 20");
        assertEquals(Collections.singletonMap("pool:contribtest:charge#1", 20.0), group("Dev").values());
        game.run("/statusworks pool clear Dev contribtest:charge");
    }

    @Test
    public void contributionsFollowThePlayerThroughDeathCloneAndRejoin() {
        // frail and charge use the keep death rule and chill is expected not to, so after death
        // only frail and charge come back.
        game.run("/statusworks status apply Alex contribtest:frail 1", "/statusworks status apply Alex statusdemo:chill 1",
                "/statusworks pool apply Alex contribtest:charge 50");
        EntityLivingBase before = entity("Alex");
        String out = game.run("/kill Alex", "respawn Alex", "tick 1", "/statusworks inspect Alex");
        assertNotSame(before, entity("Alex"));
        // health 16/16 is 20 − 4. Armor value 5 is 50 of 100 at PER_FILL 10. The ward notice is
        // re-sent to the respawned entity.
        has(out, "ward value Alex pool:contribtest:charge#1 50.0", "  health=16/16\n",
                " generic.maxHealth op=0 current=16 value=-4\n", " generic.armor op=0 current=5 value=5\n");
        assertFalse(out, out.contains("statusdemo:chill"));
        assertEquals(0.1, attribute("Alex", "generic.movementSpeed").func_111126_e(), 1e-9);
        assertEquals(Collections.singletonMap("pool:contribtest:charge#1", 50.0), group("Alex").values());

        out = game.run("travel Alex 1", "tick 1", "logout Alex", "login Alex", "tick 1", "/statusworks inspect Alex");
        // travel and the rejoin each send one more ward notice to the new entity, hence exactly
        // two.
        assertEquals(2, count(out, "ward value Alex pool:contribtest:charge#1 50.0"));
        has(out, " generic.maxHealth op=0 current=16 value=-4\n", " generic.armor op=0 current=5 value=5\n");
        assertEquals(Collections.singletonMap("pool:contribtest:charge#1", 50.0), group("Alex").values());
        game.run("/statusworks status clear Alex contribtest:frail", "/statusworks pool clear Alex contribtest:charge",
                "travel Alex 0");
    }
}
