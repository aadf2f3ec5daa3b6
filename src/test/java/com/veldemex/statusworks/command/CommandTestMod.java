/*
 * Registers, at pre-initialization through the status API, the two cmdtest statuses that the
 * command tests expect to see in the definitions listing and in the errors report.
 */
package com.veldemex.statusworks.command;

import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.api.definition.StatusDefinition;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/** Registers an invalid status (limit 0) for definitions and one whose applied callback throws for errors. */
@Mod(modid = "cmdtest", name = "Command test", version = "1.0")
public class CommandTestMod {

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        StatusworksApi.registerStatus(StatusDefinition.builder("cmdtest:bad").limit(0).build());
        // No limit is set here, so the definitions listing shows it with limit=1, and every apply
        // makes its callback throw.
        StatusworksApi.registerStatus(StatusDefinition.builder("cmdtest:faulty").onApplied(context -> {
            throw new IllegalStateException("faulty callback");
        }).build());
    }
}
