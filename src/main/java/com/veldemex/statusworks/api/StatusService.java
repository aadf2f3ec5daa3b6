package com.veldemex.statusworks.api;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;

/**
 * Read and drive an entity's statuses.
 */
public interface StatusService {

    /** The all-zero source id, standing for "no source". */
    UUID NO_SOURCE = new UUID(0L, 0L);

    /**
     * Add stacks of a status without a source.
     *
     * @param amount Stacks to add.
     */
    StackChange apply(Entity entity, String definitionId, int amount);

    /**
     * As {@link #apply(Entity, String, int)} with a source and a lifetime
     * in ticks.
     *
     * @param source The applying entity; nullable.
     */
    StackChange apply(Entity entity, String definitionId, int amount, @Nullable Entity source, int ticks);

    /**
     * Remove stacks of a status.
     *
     * @param amount Stacks to remove.
     */
    CountChange remove(Entity entity, String definitionId, int amount);

    /**
     * As {@link #remove(Entity, String, int)} but touching only one source's
     * stacks.
     */
    CountChange remove(Entity entity, String definitionId, int amount, UUID source);

    /** Set one source's stack count. */
    CountChange setCount(Entity entity, String definitionId, int amount, UUID source);

    /** Remove every stack of the status. */
    CountChange clear(Entity entity, String definitionId);

    /** True when the entity has the status. */
    boolean has(Entity entity, String definitionId);

    /** The total count across all sources. */
    int count(Entity entity, String definitionId);

    /** One source's count. */
    int count(Entity entity, String definitionId, UUID source);

    /** Ticks remaining for the status. */
    int remainingTicks(Entity entity, String definitionId);

    /** Ticks remaining for one source's stacks. */
    int remainingTicks(Entity entity, String definitionId, UUID source);

    /** The sources of the status's stacks. */
    List<UUID> sources(Entity entity, String definitionId);

    /** The entity's current status state; {@link StatusSnapshot#EMPTY} unless overridden. */
    default StatusSnapshot snapshot(Entity entity) {
        // Always returns the shared EMPTY instance, whatever the entity. If an implementation does
        // not override this, every entity reports no statuses, and callers cannot tell that apart
        // from an entity that truly has none.
        return StatusSnapshot.EMPTY;
    }
}
