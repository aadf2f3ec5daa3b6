/*
 * Runs once per client tick, at the tick's end, while a world is loaded. For each carrier id in
 * the store's audience it looks up the entity in the client world, and for each entry whose row
 * names a known particle type it spawns that tick's share of the row's per-second rate, scattered
 * inside the entity's bounding box. The rate map is the only state kept between ticks. It is
 * pruned to the keys seen in that tick's pass.
 */
package com.veldemex.statusworks.client;

import com.veldemex.statusworks.client.ClientStore.Shown;
import com.veldemex.statusworks.network.HudDefinition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumParticleTypes;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Spawns an entry's particles around the entity carrying it. Rows name their particle type by
 * id; unknown types are skipped.
 *
 * Rates are kept only for carriers and entries seen this tick.
 */
public final class ParticleEmitter {

    private final ClientStore store;
    private final ClientSettings settings;
    /** Fraction of a particle carried between ticks, keyed by carrier and entry. */
    private final Map<String, ParticleMath.Rate> rates = new HashMap<>();
    private final Random random = new Random();

    ParticleEmitter(final ClientStore store, final ClientSettings settings) {
        this.store = store;
        this.settings = settings;
    }

    /** Distance from the camera beyond which particles count as far. */
    private static final double AUDIENCE_NEAR = 32.0D;

    @SubscribeEvent
    public void onClientTick(final TickEvent.ClientTickEvent event) {
        final Minecraft mc = Minecraft.func_71410_x();
        if (event.phase != TickEvent.Phase.END || mc.field_71441_e == null || mc.func_147113_T()) {
            return;
        }
        // Dropping the carried fractions here means that turning particles back on starts every
        // rate from zero, so no leftover fraction adds an early particle.
        if (!settings.particlesEnabled()) {
            rates.clear();
            return;
        }
        final Set<String> seen = new HashSet<>();
        final Entity camera = mc.func_175606_aa();
        for (final Map.Entry<Integer, List<Shown>> e : store.audience().entrySet()) {
            final Entity entity = mc.field_71441_e.func_73045_a(e.getKey());
            // Ids with no entity in the client world, dead entities and spectating players are
            // skipped. Their keys are never marked seen, so their rates are discarded at the end
            // of the tick.
            if (entity == null || entity.field_70128_L
                || entity instanceof EntityPlayer && ((EntityPlayer) entity).func_175149_v()) {
                continue;
            }
            for (final Shown s : e.getValue()) {
                final HudDefinition row = s.row;
                final EnumParticleTypes type =
                    row.particleType == null ? null : EnumParticleTypes.func_186831_a(row.particleType);
                if (type == null) {
                    continue;
                }
                // The key joins the carrier id and the entry key, so one entry on two entities
                // keeps two separate fractions, for example "12/key" and "40/key".
                final String key = e.getKey() + "/" + s.entry.key;
                seen.add(key);
                // The fraction carries over between ticks: at 5 per second each tick adds 0.25, so
                // one particle is spawned every fourth tick.
                final int n = rates.computeIfAbsent(key, k -> new ParticleMath.Rate())
                    .next(row.particlesPerSecond);
                final double[] color = ParticleMath.colorArguments(row.particleType, row.particleColor);
                // Squared distance is compared with 32 × 32 = 1024, which avoids a square root.
                // The same flag is passed to the spawn call as its boolean argument.
                final boolean beyond = row.particlesFar && camera != null
                    && camera.func_70068_e(entity) > AUDIENCE_NEAR * AUDIENCE_NEAR;
                for (int i = 0; i < n; i++) {
                    // Far particles follow the particle setting.
                    if (beyond && !ParticleMath.allowed(mc.field_71474_y.field_74362_aa, random)) {
                        continue;
                    }
                    // Spread through the body, not over it.
                    final double x = entity.field_70165_t + (random.nextDouble() - 0.5D) * entity.field_70130_N;
                    final double y = entity.field_70163_u + random.nextDouble() * entity.field_70131_O;
                    final double z = entity.field_70161_v + (random.nextDouble() - 0.5D) * entity.field_70130_N;
                    mc.field_71441_e.func_175682_a(
                        type, beyond, x, y, z, color[0], color[1], color[2]);
                }
            }
        }
        // Runs after all carriers are visited. An entry that disappears and later returns starts
        // its fraction again from zero.
        rates.keySet().retainAll(seen);
    }
}
