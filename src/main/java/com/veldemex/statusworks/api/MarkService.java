package com.veldemex.statusworks.api;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

/**
 * Read and drive marks (directed source->target pairings).
 */
public interface MarkService {

    /** Mark the target from the source without a lifetime. */
    MarkResult mark(Entity source, Entity target, String definitionId);

    /** Mark the target from the source with a lifetime in ticks. */
    MarkResult mark(Entity source, Entity target, String definitionId, int ticks);

    /** End a specific pairing; true when something was removed. */
    boolean unmark(Entity source, Entity target, String definitionId);

    /** End every pairing sourced by the entity; the removed count. */
    int clearSource(Entity source, String definitionId);

    /** End every pairing targeting the entity; the removed count. */
    int clearTarget(Entity target, String definitionId);

    /** True when the pairing stands. */
    boolean isMarked(Entity source, Entity target, String definitionId);

    /** Marks sourced by the entity. */
    List<MarkSnapshot> targets(Entity source, String definitionId);

    /** Marks targeting the entity. */
    List<MarkSnapshot> sources(Entity target, String definitionId);

    /** Living targets of marks sourced by the entity. */
    List<EntityLivingBase> targetEntities(Entity source, String definitionId);

    /** Living sources of marks targeting the entity. */
    List<EntityLivingBase> sourceEntities(Entity target, String definitionId);

    /** The number of marks sourced by the entity. */
    int targetCount(Entity source, String definitionId);

    /** The number of marks targeting the entity. */
    int sourceCount(Entity target, String definitionId);
}
