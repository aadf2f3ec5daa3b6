// Stand-in for net.minecraftforge.common.util.FakePlayerFactory: one "[Minecraft]" fake player per world.
package net.minecraftforge.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.world.WorldServer;

public final class FakePlayerFactory {
    private static final String NAME = "[Minecraft]";
    /**
     * Derived from the name in this stub; Forge uses a fixed constant UUID.
     */
    private static final UUID ID = UUID.nameUUIDFromBytes(NAME.getBytes(StandardCharsets.UTF_8));
    private static final Map<WorldServer, FakePlayer> PLAYERS = new WeakHashMap<WorldServer, FakePlayer>();

    private FakePlayerFactory() {
    }

    public static FakePlayer getMinecraft(WorldServer world) {
        FakePlayer player = PLAYERS.get(world);
        if (player == null) {
            player = new FakePlayer(world, NAME, ID);
            PLAYERS.put(world, player);
        }
        return player;
    }
}
