package com.veldemex.statusworks.network;

import javax.annotation.Nullable;

import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Statusworks networking via Forge's {@link SimpleNetworkWrapper}: the HUD
 * definitions (row data), the entry messages, and the audience messages
 * (entries + removals).
 *
 * <p>The client installs a {@link ClientReceiver} that the packet handlers
 * forward to, keeping all Minecraft-client references out of this class.
 *
 * <p>All messages are server-to-client.
 */
public final class StatusworksNetwork {

    public static final String CHANNEL_NAME = "statusworks";

    /**
     * Stays null until register() runs.
     */
    @Nullable
    static SimpleNetworkWrapper channel;

    /**
     * Volatile because setReceiver may run on a different thread from the netty IO thread the
     * handlers read it on. While it is null, incoming messages are dropped.
     */
    @Nullable
    static volatile ClientReceiver receiver;

    private StatusworksNetwork() {}

    /** Registers the channel and all message types. */
    public static void register() {
        channel = NetworkRegistry.INSTANCE.newSimpleChannel(CHANNEL_NAME);
        // Discriminators 0 to 3 identify each message type on the wire. Client and server must
        // register the same types under the same numbers, so renumbering breaks mismatched builds.
        channel.registerMessage(TableMessage.Handler.class, TableMessage.class, 0, Side.CLIENT);
        channel.registerMessage(EntriesMessage.Handler.class, EntriesMessage.class, 1, Side.CLIENT);
        channel.registerMessage(AudienceEntriesMessage.Handler.class, AudienceEntriesMessage.class, 2, Side.CLIENT);
        channel.registerMessage(AudienceRemoveMessage.Handler.class, AudienceRemoveMessage.class, 3, Side.CLIENT);
    }

    /** Installs the client-side receiver the message handlers forward to. */
    public static void setReceiver(ClientReceiver clientReceiver) {
        receiver = clientReceiver;
    }
}
