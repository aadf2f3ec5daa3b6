package com.veldemex.statusworks.api;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;

/**
 * Read and drive an entity's pools.
 */
public interface PoolService {

    /** Add to the amount. */
    PoolChange add(Entity entity, String definitionId, double amount);

    /** Subtract from the amount. */
    PoolChange subtract(Entity entity, String definitionId, double amount);

    /** Set the amount. */
    PoolChange set(Entity entity, String definitionId, double amount);

    /** Set the capacity. */
    PoolChange setCapacity(Entity entity, String definitionId, double capacity);

    /** Set the lifetime timer in ticks. */
    PoolChange setLifetime(Entity entity, String definitionId, int ticks);

    /** Extend the lifetime timer by ticks. */
    PoolChange extendLifetime(Entity entity, String definitionId, int ticks);

    /** Pause the lifetime timer. */
    PoolChange pause(Entity entity, String definitionId);

    /** Resume a paused lifetime timer. */
    PoolChange resume(Entity entity, String definitionId);

    /** Delete the pool. */
    PoolChange remove(Entity entity, String definitionId);

    /** True when the pool exists. */
    boolean has(Entity entity, String definitionId);

    /** A snapshot of the pool, or null when there is none. */
    @Nullable
    PoolSnapshot get(Entity entity, String definitionId);
}
