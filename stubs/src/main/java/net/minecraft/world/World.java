// Stand-in for net.minecraft.world.World: a dimension's entity list with ids, spawning (EntityJoinWorldEvent), removal (listeners), ticking.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.storage.MapStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

public class World {
    /** isRemote: true on the client world. */
    public final boolean field_72995_K;
    /** provider. */
    public final WorldProvider field_73011_w;
    protected final MapStorage mapStorage;
    protected final List<Entity> loadedEntityList = new ArrayList<Entity>();
    private final Map<Integer, Entity> entitiesById = new HashMap<Integer, Entity>();
    protected final List<IWorldEventListener> eventListeners = new ArrayList<IWorldEventListener>();
    /** Particles spawned so far, by kind. */
    public final Map<EnumParticleTypes, Integer> particleCounts = new EnumMap<EnumParticleTypes, Integer>(EnumParticleTypes.class);

    public World(WorldProvider provider, @Nullable MapStorage mapStorage, boolean isRemote) {
        this.field_73011_w = provider;
        this.mapStorage = mapStorage;
        this.field_72995_K = isRemote;
    }

    /** spawnParticle: counted per kind. */
    public void func_175682_a(EnumParticleTypes type, boolean ignoreRange, double x, double y, double z,
                              double xSpeed, double ySpeed, double zSpeed, int... params) {
        // The particle is only counted here, unlike the real World, which passes it on to each
        // event listener, so no listener's spawnParticle is ever called.
        Integer n = particleCounts.get(type);
        particleCounts.put(type, n == null ? 1 : n + 1);
    }

    /** getMapStorage; null on the client. */
    @Nullable
    public MapStorage func_175693_T() { return mapStorage; }

    /** addEventListener. */
    public void func_72954_a(IWorldEventListener listener) { eventListeners.add(listener); }

    /** getEntityByID, null when absent. */
    @Nullable
    public Entity func_73045_a(int id) { return entitiesById.get(id); }

    /**
     * Returns a copy, unlike the real method, which hands back the live list itself.
     */
    public List<Entity> getLoadedEntityList() { return new ArrayList<Entity>(loadedEntityList); }

    public List<EntityPlayer> getPlayers() {
        List<EntityPlayer> players = new ArrayList<EntityPlayer>();
        for (Entity e : loadedEntityList) if (e instanceof EntityPlayer) players.add((EntityPlayer) e);
        return players;
    }

    /**
     * Posts EntityJoinWorldEvent, then adds the entity; a cancelled join keeps it out unless it is a player or forced.
     * Returns whether it was added.
     */
    public boolean spawnEntity(Entity entity) {
        if (loadedEntityList.contains(entity)) return false;
        if (entity.field_70170_p != this) entity.setWorld(this);
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this));
        if (cancelled && !(entity instanceof EntityPlayer) && !entity.field_98038_p) return false;
        loadedEntityList.add(entity);
        entitiesById.put(entity.func_145782_y(), entity);
        onEntityAdded(entity);
        for (IWorldEventListener listener : new ArrayList<IWorldEventListener>(eventListeners)) listener.func_72703_a(entity);
        return true;
    }

    /** Marks the entity dead and removes it at once. */
    public void removeEntity(Entity entity) {
        // The entity leaves the list at once here, unlike the real World, which only marks
        // non-player entities dead and drops them during a later entity update.
        removeEntityDangerously(entity);
    }

    /** Marks the entity dead and removes it at once (dimension change, respawn, death sweep); listeners are told. */
    public void removeEntityDangerously(Entity entity) {
        entity.setDead();
        if (!loadedEntityList.remove(entity)) return;
        if (entitiesById.get(entity.func_145782_y()) == entity) entitiesById.remove(entity.func_145782_y());
        onEntityRemoved(entity);
        for (IWorldEventListener listener : new ArrayList<IWorldEventListener>(eventListeners)) listener.func_72709_b(entity);
    }

    protected void onEntityAdded(Entity entity) {
    }

    protected void onEntityRemoved(Entity entity) {
    }

    /** Ticks each living entity in this world, then removes dead non-player entities (players leave on respawn). */
    public void updateEntities() {
        for (Entity e : getLoadedEntityList()) {
            if (!e.field_70128_L && e.field_70170_p == this) e.onUpdate();
        }
        for (Entity e : getLoadedEntityList()) {
            if (e.field_70128_L && !(e instanceof EntityPlayer)) removeEntityDangerously(e);
        }
    }
}
