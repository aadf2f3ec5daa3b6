// Stand-in for net.minecraft.server.management.PlayerList: the online players in login order.
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.entity.player.EntityPlayerMP;

public class PlayerList {
    private final List<EntityPlayerMP> players = new ArrayList<EntityPlayerMP>();

    /** getPlayers. */
    public List<EntityPlayerMP> func_181057_v() { return players; }

    /** getPlayerByUUID, null when not online. */
    @Nullable
    public EntityPlayerMP func_177451_a(UUID id) {
        for (EntityPlayerMP p : players) if (p.func_110124_au().equals(id)) return p;
        return null;
    }

    @Nullable
    public EntityPlayerMP getPlayerByUsername(String name) {
        for (EntityPlayerMP p : players) if (p.func_70005_c_().equalsIgnoreCase(name)) return p;
        return null;
    }

    public String[] getOnlinePlayerNames() {
        String[] names = new String[players.size()];
        for (int i = 0; i < names.length; i++) names[i] = players.get(i).func_70005_c_();
        return names;
    }
}
