package com.veldemex.statusworks.core.lifecycle;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

/**
 * The per-world index of tracked living entities, keyed by entity id. Removal is keyed on the identity of the tracked
 * instance, so a removal for an old instance can never remove a fresh entity that took the same entity id.
 */
final class ActiveEntities {

    /** One tracked entity, remembered together with a ticks-existed value. */
    static final class Tracked {

        final EntityLivingBase entity;
        int lastTicksExisted;

        Tracked(EntityLivingBase entity, int lastTicksExisted) {
            this.entity = entity;
            this.lastTicksExisted = lastTicksExisted;
        }
    }

    /**
     * Worlds are keyed by reference, not by equals. Each world's map keeps insertion order for
     * snapshots. No locking is done here.
     */
    private final Map<World, LinkedHashMap<Integer, Tracked>> byWorld = new IdentityHashMap<>();

    /** Add an entity under the given world, unless the world already tracks this exact instance. */
    void add(World world, EntityLivingBase entity, int ticksExisted) {
        LinkedHashMap<Integer, Tracked> entries = byWorld.computeIfAbsent(world, w -> new LinkedHashMap<>());
        Tracked existing = entries.get(entity.func_145782_y());
        // If the same instance is already tracked, its existing record and tick value are kept. A
        // different instance under the same id replaces the old record.
        if (existing == null || existing.entity != entity) {
            entries.put(entity.func_145782_y(), new Tracked(entity, ticksExisted));
        }
    }

    /** Remove an entity from its own current world. */
    boolean remove(Entity entity) {
        return remove(entity.field_70170_p, entity);
    }

    /** Remove an entity from a specific world: only when that world holds this exact instance. */
    boolean remove(World world, Entity entity) {
        LinkedHashMap<Integer, Tracked> entries = byWorld.get(world);
        if (entries == null) return false;
        Tracked existing = entries.get(entity.func_145782_y());
        // The identity check means a stale instance sharing the id leaves the newer entity's
        // record in place.
        if (existing == null || existing.entity != entity) return false;
        entries.remove(entity.func_145782_y());
        return true;
    }

    /**
     * Move a tracked entity from the world it was tracked under to its current world. Returns true only when it was
     * removed from the old world and, not being dead, re-added under its current world.
     */
    boolean moveToCurrentWorld(World from, Tracked tracked) {
        boolean moved = false;
        // Removal happens first, so a dead entity is still dropped from the old world, but it is
        // not re-added and the method returns false.
        if (remove(from, tracked.entity) && !tracked.entity.field_70128_L) {
            moved = true;
            LinkedHashMap<Integer, Tracked> entries = byWorld.computeIfAbsent(tracked.entity.field_70170_p, w -> new LinkedHashMap<>());
            Tracked existing = entries.get(tracked.entity.func_145782_y());
            // If the target world already holds this exact instance, that record wins and the
            // passed record's tick value is discarded.
            if (existing == null || existing.entity != tracked.entity) {
                // The same record object is reinserted, so its lastTicksExisted carries across the
                // move.
                entries.put(tracked.entity.func_145782_y(), tracked);
            }
        }
        return moved;
    }

    /** Forget a whole world, returning the entities it tracked. */
    List<EntityLivingBase> forgetWorld(World world) {
        LinkedHashMap<Integer, Tracked> entries = byWorld.remove(world);
        List<EntityLivingBase> dropped = new ArrayList<>();
        // An untracked world yields an empty list.
        if (entries != null) for (Tracked t : entries.values()) dropped.add(t.entity);
        return dropped;
    }

    /** Snapshot of one world's tracked entries, safe to iterate while the index is modified. */
    List<Tracked> snapshot(World world) {
        LinkedHashMap<Integer, Tracked> entries = byWorld.get(world);
        // Only the list is new. The records inside are shared, so tick values updated through them
        // show up in the index.
        return entries == null ? new ArrayList<>() : new ArrayList<>(entries.values());
    }

    /** Snapshot of everything tracked across all worlds. */
    List<Tracked> all() {
        List<Tracked> out = new ArrayList<>();
        for (LinkedHashMap<Integer, Tracked> entries : byWorld.values()) out.addAll(entries.values());
        return out;
    }

    int size() {
        int total = 0;
        for (LinkedHashMap<Integer, Tracked> entries : byWorld.values()) total += entries.size();
        return total;
    }
}
