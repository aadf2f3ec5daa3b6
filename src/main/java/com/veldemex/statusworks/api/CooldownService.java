package com.veldemex.statusworks.api;

import net.minecraft.entity.Entity;

/**
 * Read and drive an entity's cooldowns.
 */
public interface CooldownService {

    /** Start a cooldown at its default duration. */
    CooldownChange start(Entity entity, String definitionId);

    /** Start a cooldown at an explicit tick count. */
    CooldownChange start(Entity entity, String definitionId, int ticks);

    /** Restart a cooldown at a tick count. */
    CooldownChange restart(Entity entity, String definitionId, int ticks);

    /** Add ticks to a cooldown. */
    CooldownChange extend(Entity entity, String definitionId, int ticks);

    /** Remove ticks from a cooldown. */
    CooldownChange reduce(Entity entity, String definitionId, int ticks);

    /** End a cooldown. */
    CooldownChange clear(Entity entity, String definitionId);

    /** Start the cooldown only when it is not running; true when it was started. */
    boolean startIfReady(Entity entity, String definitionId);

    /** As {@link #startIfReady(Entity, String)} at an explicit tick count. */
    boolean startIfReady(Entity entity, String definitionId, int ticks);

    /** True while the cooldown is running on the entity. */
    boolean isRunning(Entity entity, String definitionId);

    /** Ticks until the cooldown ends. */
    int remaining(Entity entity, String definitionId);
}
