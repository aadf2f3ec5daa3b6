// Stand-in for net.minecraftforge.common.DimensionManager: the loaded server worlds by dimension id.
package net.minecraftforge.common;

import java.util.Map;
import java.util.TreeMap;
import javax.annotation.Nullable;
import net.minecraft.world.WorldServer;

public final class DimensionManager {
    private static final Map<Integer, WorldServer> WORLDS = new TreeMap<Integer, WorldServer>();

    private DimensionManager() {
    }

    /** Sets (or with null, drops) the loaded world of a dimension. */
    public static void setWorld(int id, @Nullable WorldServer world) {
        if (world == null) WORLDS.remove(id); else WORLDS.put(id, world);
    }

    @Nullable
    public static WorldServer getWorld(int id) { return WORLDS.get(id); }

    public static WorldServer[] getWorlds() { return WORLDS.values().toArray(new WorldServer[0]); }

}
