// Stand-in for net.minecraftforge.fml.common.FMLCommonHandler: the running server.
package net.minecraftforge.fml.common;

import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;

public final class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private MinecraftServer server;

    private FMLCommonHandler() {
    }

    public static FMLCommonHandler instance() { return INSTANCE; }

    /** The running server, null when none. */
    @Nullable
    public MinecraftServer getMinecraftServerInstance() { return server; }

    /**
     * Forge has no such setter; it asks the running side.
     */
    public void setMinecraftServerInstance(@Nullable MinecraftServer server) { this.server = server; }
}
