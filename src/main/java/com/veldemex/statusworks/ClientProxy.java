package com.veldemex.statusworks;

import com.veldemex.statusworks.client.ClientSetup;

import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Client-side setup, reached through StatusworksMod's SidedProxy so the common code never
 * references client-only classes.
 */
public class ClientProxy extends CommonProxy {

    /**
     * Runs only on the client, during preInit; client setup gets the shared config directory and
     * the mod's logger.
     */
    @Override
    public void preInit(FMLPreInitializationEvent event) {
        ClientSetup.init(event.getModConfigurationDirectory(), StatusworksMod.LOGGER);
    }
}
