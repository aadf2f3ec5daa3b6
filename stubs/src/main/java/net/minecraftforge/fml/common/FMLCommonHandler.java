// Stand-in for net.minecraftforge.fml.common.FMLCommonHandler: the running server and the (single) event bus.
package net.minecraftforge.fml.common;

import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.eventhandler.EventBus;

public final class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private MinecraftServer server;

    private FMLCommonHandler() {
    }

    public static FMLCommonHandler instance() { return INSTANCE; }

    /** The same bus as MinecraftForge.EVENT_BUS. */
    public EventBus bus() { return MinecraftForge.EVENT_BUS; }

    /** The running server, null when none. */
    @Nullable
    public MinecraftServer getMinecraftServerInstance() { return server; }

    public void setMinecraftServerInstance(@Nullable MinecraftServer server) { this.server = server; }
}
