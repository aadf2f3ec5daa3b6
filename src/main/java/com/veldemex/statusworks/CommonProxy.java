package com.veldemex.statusworks;

import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Shared lifecycle steps that differ between sides. StatusworksMod forwards to the instance
 * picked by @SidedProxy; the base class is the server/common fallback and does nothing here.
 */
public class CommonProxy {

    /**
     * Called from StatusworksMod.preInit after network registration and before the mod joins the
     * event bus.
     */
    public void preInit(FMLPreInitializationEvent event) {
        // No-op on the server.
    }
}
