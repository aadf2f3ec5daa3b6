// Stand-in for net.minecraftforge.fml.common.network.FMLNetworkEvent: connection events; only the client's disconnect here.
package net.minecraftforge.fml.common.network;

import net.minecraftforge.fml.common.eventhandler.Event;

public class FMLNetworkEvent extends Event {
    /** Posted on the client when it leaves the server (the launcher posts it when the game stops). */
    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {
    }
}
