/*
 * Test mod launched next to Statusworks by Game; its preInit registers definitions through
 * StatusworksApi that DeathTest, RespawnTest and RestartTest rely on. RestartTest relaunches
 * without it, so its definitions are then gone.
 */
package com.veldemex.statusworks.core.lifecycle;

import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.api.definition.AttributeOperation;
import com.veldemex.statusworks.api.definition.Contribution;
import com.veldemex.statusworks.api.definition.DeathRule;
import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.api.definition.ValueForm;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/** Definitions the example lacks: a status kept through death, a mark kept through death, one that lowers max health. */
@Mod(modid = "life", name = "Entity life test", version = "1.0", dependencies = "required-after:statusworks")
public class LifeTestMod {

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Limit 5 and 400 ticks show up as total=1/5 and remaining=399 after one tick; KEEP lets
        // the status survive a player's death.
        StatusworksApi.registerStatus(StatusDefinition.builder("life:kept").limit(5).defaultDuration(400)
                .deathRule(DeathRule.KEEP).build());
        // Up to three targets per source, and the two keep flags let a mark outlast the death of
        // its source or its target.
        StatusworksApi.registerMark(MarkDefinition.builder("life:durable").targetLimit(3).defaultDuration(400)
                .keepOnSourceDeath(true).keepOnTargetDeath(true).build());
        // Expiration none keeps it until cleared; the fixed -10 on generic.maxHealth takes a
        // 20-health player down to 10, which RespawnTest relies on.
        StatusworksApi.registerStatus(StatusDefinition.builder("life:frail").limit(1).expiration("none")
                .contribute(Contribution.attribute("generic.maxHealth", AttributeOperation.ADD, ValueForm.FIXED, -10))
                .build());
    }
}
