// Stand-in for net.minecraft.client.entity.EntityPlayerSP: the local player on the client, a mirror of the server player (same id and UUID) refreshed each client tick.
package net.minecraft.client.entity;

import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.potion.PotionEffect;

public class EntityPlayerSP extends AbstractClientPlayer {
    private EntityPlayerMP source;
    private boolean spectator;

    public EntityPlayerSP(WorldClient world, EntityPlayerMP source) {
        super(world, source.func_70005_c_(), source.func_110124_au());
        setEntityId(source.func_145782_y());
        this.source = source;
        sync();
    }

    /** Host: copies position, size, state and the active effects (as copies) from the server player. */
    public void sync() {
        setPosition(source.field_70165_t, source.field_70163_u, source.field_70161_v);
        field_70130_N = source.field_70130_N;
        field_70131_O = source.field_70131_O;
        field_70128_L = source.field_70128_L;
        field_70173_aa = source.field_70173_aa;
        field_71093_bK = source.field_71093_bK;
        spectator = source.func_175149_v();
        clearActivePotions();
        for (PotionEffect effect : source.func_70651_bq()) {
            addPotionEffect(new PotionEffect(effect));
        }
    }

    @Override
    public boolean func_175149_v() {
        return spectator;
    }
}
