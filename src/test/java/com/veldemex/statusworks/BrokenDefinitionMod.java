/*
 * Registers a single status whose limit of 0 fails validation. This lets the tests check both the
 * lenient path, where the status is logged and disabled, and strict mode, where loading stops with
 * the tag bad-limit.
 */
package com.veldemex.statusworks;

import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.api.definition.StatusDefinition;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/** A test mod that registers one invalid status (a limit of 0) beside the example mod's valid ones. */
@Mod(modid = "brokendemo", name = "Broken definition", version = "1.0")
public class BrokenDefinitionMod {

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Only the limit is set. The tests expect the message "limit 0 is below 1", so 1 is the
        // lowest limit accepted.
        StatusworksApi.registerStatus(StatusDefinition.builder("brokendemo:broken").limit(0).build());
    }
}
