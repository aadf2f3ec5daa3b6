// Stand-in for net.minecraftforge.common.util.FakePlayer: a server player object with no connection, never in the world's list.
package net.minecraftforge.common.util;

import java.util.UUID;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.WorldServer;

public class FakePlayer extends EntityPlayerMP {
    public FakePlayer(WorldServer world, String name, UUID id) {
        super(world, name, id);
    }

    @Override
    public void func_145747_a(ITextComponent component) {
    }
}
