/*
 * Starts the game with TimedTestMod and checks the registration lifecycle. Registrations made in
 * preInit are accepted while registration is open, and every kind is refused once definitions are
 * frozen. An invalid definition is reported at server start and then refuses applies.
 */
package com.veldemex.statusworks.core.definition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.Game;
import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.api.definition.CooldownDefinition;
import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.core.TimedTestMod;

import net.minecraft.entity.Entity;

import org.junit.Test;

/** Definitions registered by a mod in preInit: frozen at load complete, attributes checked at server start. */
public class RegistrationJobsTest {

    @Test
    public void definitionsRegisterFreezeAndAreCheckedAtServerStart() throws Exception {
        Game game = new Game(TimedTestMod.class);
        try {
            assertTrue(game.started, game.started.contains("invalid definition timed:mana [unknown-attribute] attribute"
                    + " \"othermod.mana\" is not known to this server (source timed)"));
            // frozenInPreInit starts true, so false here proves preInit ran and found registration
            // still open.
            assertFalse(TimedTestMod.frozenInPreInit);
            assertTrue(TimedTestMod.acceptedInPreInit);
            assertTrue(StatusworksApi.isFrozen());
            // A late registration is refused through its result, not by a throw, and its error
            // names the kind and id.
            assertFalse(StatusworksApi.registerStatus(StatusDefinition.builder("timed:late").build()).isAccepted());
            assertFalse(StatusworksApi.registerPool(PoolDefinition.builder("timed:late").build()).isAccepted());
            assertFalse(StatusworksApi.registerCooldown(CooldownDefinition.builder("timed:late").build()).isAccepted());
            assertTrue(StatusworksApi.registerMark(MarkDefinition.builder("timed:late").build()).error()
                    .startsWith("definitions are frozen; mark timed:late from "));

            Entity alex = game.launcher.server.findEntity("Alex");
            // timed:mana was accepted in preInit but disabled at start because othermod.mana is
            // unknown. Its apply reports a failure, while the valid timed:shared still adds a
            // stack.
            assertEquals("status timed:mana is disabled because its definition is invalid",
                    StatusworksApi.statuses().apply(alex, "timed:mana", 1).failure());
            assertEquals(1, StatusworksApi.statuses().apply(alex, "timed:shared", 1).added());
        } finally {
            game.stop();
        }
    }
}
