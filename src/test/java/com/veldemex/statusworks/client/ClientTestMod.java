/*
 * Registers two potion detail providers and one mark in pre-initialization, for use by
 * ClientGameTest. The first provider adds a line derived from the effect. The second adds a line
 * and then throws, counting its calls in brokenCalls. The mark clienttest:glow stays off the HUD
 * and spawns hearts only for its target.
 */
package com.veldemex.statusworks.client;

import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.api.client.StatusworksClient;
import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.Particles;
import com.veldemex.statusworks.api.definition.Presentation;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/** A client addon: one potion detail provider that adds a line, one that always throws, and a mark not on the HUD whose particles only its target sees. */
@Mod(modid = "clienttest", name = "Client test", version = "1", dependencies = "required-after:statusworks")
public class ClientTestMod {
    /**
     * Static so the test can read it without a mod instance; ClientGameTest expects it to stop at
     * 10.
     */
    public static int brokenCalls;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Adds one more than func_76458_c as the level; for the test's poison this prints "Level
        // 1".
        StatusworksClient.registerPotionDetailProvider((effect, lines) -> lines.add("Level " + (effect.func_76458_c() + 1)));
        StatusworksClient.registerPotionDetailProvider((effect, lines) -> {
            // Counted before the throw, so every call the client makes is recorded even though the
            // provider fails.
            brokenCalls++;
            lines.add("half written");
            throw new IllegalStateException("broken provider");
        });
        // markHud(false, false) keeps the mark off both sides' HUD; 10 hearts a second go to the
        // "target" audience only.
        StatusworksApi.registerMark(MarkDefinition.builder("clienttest:glow").defaultDuration(400)
                .presentation(Presentation.builder().name("Glow").markHud(false, false)
                        .particles(Particles.builder("heart").perSecond(10).audience("target").build()).build())
                .build());
    }
}
