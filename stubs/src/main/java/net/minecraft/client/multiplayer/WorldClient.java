// Stand-in for net.minecraft.client.multiplayer.WorldClient: the client's view of one dimension; entities come from the server world, the local player from the client.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.WorldServer;

public class WorldClient extends World {
    private final WorldServer server;

    public WorldClient(WorldServer server) {
        super(new WorldProvider(server.field_73011_w.getDimension()), null, true);
        this.server = server;
    }

    /** Host: the server world this one shows. */
    public WorldServer getServerWorld() {
        return server;
    }

    /**
     * Falls back to the server world's lookup, where Minecraft's searches this client world's own
     * entities.
     */
    @Override
    public Entity func_73045_a(int id) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71439_g != null && mc.field_71439_g.func_145782_y() == id) {
            return mc.field_71439_g;
        }
        return server.func_73045_a(id);
    }
}
