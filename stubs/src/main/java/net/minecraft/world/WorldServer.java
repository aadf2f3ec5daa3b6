// Stand-in for net.minecraft.world.WorldServer: a server world with an entity tracker and lookup by UUID.
package net.minecraft.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityTracker;
import net.minecraft.world.storage.MapStorage;

public class WorldServer extends World {
    private final EntityTracker tracker = new EntityTracker(this);
    private final Map<UUID, Entity> byUuid = new HashMap<UUID, Entity>();

    public WorldServer(int dimension, MapStorage mapStorage) {
        super(new WorldProvider(dimension), mapStorage, false);
    }

    /** getEntityFromUuid, null when not in this world. */
    @Nullable
    public Entity func_175733_a(UUID id) { return byUuid.get(id); }

    /** getEntityTracker. */
    public EntityTracker func_73039_n() { return tracker; }

    @Override
    protected void onEntityAdded(Entity entity) {
        byUuid.put(entity.func_110124_au(), entity);
        tracker.update();
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        if (byUuid.get(entity.func_110124_au()) == entity) byUuid.remove(entity.func_110124_au());
        tracker.untrack(entity);
    }

    /** One world tick: entities, then tracking. */
    public void tick() {
        // Runs only entities and tracking, unlike the real tick, which advances time, weather and
        // blocks while the server updates entities separately.
        updateEntities();
        tracker.update();
    }
}
