package com.veldemex.statusworks.client;

import com.veldemex.statusworks.api.client.StatusworksClient;
import com.veldemex.statusworks.network.StatusworksNetwork;

import java.io.File;

import net.minecraftforge.common.MinecraftForge;

import org.apache.logging.log4j.Logger;

/**
 * Client wiring: loads the settings, creates the store, the renderers and the
 * particle emitter, and registers them with the network and the event bus.
 */
public final class ClientSetup {
    private ClientSetup() {
    }

    public static void init(File configDirectory, Logger logger) {
        ClientSettings settings = new ClientSettings(new File(configDirectory, "statusworks-client.cfg"), logger);
        // Loaded before anything else is built, so the store and the renderers start with the
        // file's values.
        settings.load();

        ClientStore store = new ClientStore(settings, logger);
        // The store receives packets from the network and also listens on the bus for client ticks
        // and disconnects.
        StatusworksNetwork.setReceiver(store);
        MinecraftForge.EVENT_BUS.register(store);

        HudRenderer hud = new HudRenderer(store, settings);
        MinecraftForge.EVENT_BUS.register(hud);
        // The detail view shares this renderer, so it can reuse the hit areas its draw returns.
        MinecraftForge.EVENT_BUS.register(new DetailView(hud, new PotionDetails(settings, logger)));
        MinecraftForge.EVENT_BUS.register(new InventoryEffects(settings, logger));
        MinecraftForge.EVENT_BUS.register(new ParticleEmitter(store, settings));

        StatusworksClient.install(new ClientStatusworksView(store));
    }
}
