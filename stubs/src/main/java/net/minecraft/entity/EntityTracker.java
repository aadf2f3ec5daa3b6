// Stand-in for net.minecraft.entity.EntityTracker: which players of a world track each entity (by range), with Start/StopTracking events.
package net.minecraft.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class EntityTracker {
    /** Horizontal tracking range: players within the view distance (10 chunks less one), other entities 80 blocks. */
    public static final int PLAYER_RANGE = 144;
    public static final int ENTITY_RANGE = 80;

    private final WorldServer world;
    private final Map<Entity, Set<EntityPlayerMP>> trackers = new LinkedHashMap<Entity, Set<EntityPlayerMP>>();

    public EntityTracker(WorldServer world) {
        this.world = world;
    }

    /** getTrackingPlayers: the players now tracking the entity (never the entity itself). */
    public Set<? extends EntityPlayer> getTrackingPlayers(Entity entity) {
        Set<EntityPlayerMP> set = trackers.get(entity);
        return set == null ? Collections.<EntityPlayerMP>emptySet() : Collections.unmodifiableSet(new LinkedHashSet<EntityPlayerMP>(set));
    }

    public static boolean inRange(EntityPlayerMP player, Entity entity) {
        int range = entity instanceof EntityPlayer ? PLAYER_RANGE : ENTITY_RANGE;
        return Math.abs(player.field_70165_t - entity.field_70165_t) <= range
                && Math.abs(player.field_70161_v - entity.field_70161_v) <= range;
    }

    /** Brings tracking up to date for every entity and player of the world. */
    public void update() {
        for (Entity entity : world.getLoadedEntityList()) {
            Set<EntityPlayerMP> set = trackers.get(entity);
            if (set == null) {
                set = new LinkedHashSet<EntityPlayerMP>();
                trackers.put(entity, set);
            }
            for (EntityPlayer p : world.getPlayers()) {
                if (!(p instanceof EntityPlayerMP) || p == entity) continue;
                EntityPlayerMP player = (EntityPlayerMP) p;
                boolean should = !player.func_193105_t() && player.field_70170_p == world && inRange(player, entity);
                if (should && set.add(player)) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
                } else if (!should && set.remove(player)) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, entity));
                }
            }
            for (EntityPlayerMP player : new LinkedHashSet<EntityPlayerMP>(set)) {
                if (player.field_70170_p != world || !world.getLoadedEntityList().contains(player)) {
                    set.remove(player);
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, entity));
                }
            }
        }
    }

    /** The entity left the world: its trackers stop tracking it, and a leaving player stops tracking everything. */
    public void untrack(Entity entity) {
        Set<EntityPlayerMP> set = trackers.remove(entity);
        if (set != null) {
            for (EntityPlayerMP player : set) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, entity));
        }
        if (entity instanceof EntityPlayerMP) {
            for (Map.Entry<Entity, Set<EntityPlayerMP>> e : new LinkedHashMap<Entity, Set<EntityPlayerMP>>(trackers).entrySet()) {
                if (e.getValue().remove(entity)) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking((EntityPlayerMP) entity, e.getKey()));
                }
            }
        }
    }
}
