/*
 * Immutable record of one pool event: the entity, definition id, amounts before and after,
 * capacity and an optional reason, each stored as passed and returned by its accessor. Nothing
 * checks that the amounts stay within the capacity or that before differs from after.
 */
package com.veldemex.statusworks.api.callback;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLivingBase;

/** Context passed to pool callbacks; the reason is non-null only where the event has one. */
public final class PoolContext {
    private final EntityLivingBase entity;
    private final String definitionId;
    private final double amountBefore;
    private final double amountAfter;
    private final double capacity;
    @Nullable
    private final String reason;

    /**
     * Only reason is marked nullable; the other object arguments are stored without null checks.
     */
    public PoolContext(EntityLivingBase entity, String definitionId, double amountBefore, double amountAfter,
                       double capacity, @Nullable String reason) {
        this.entity = entity;
        this.definitionId = definitionId;
        this.amountBefore = amountBefore;
        this.amountAfter = amountAfter;
        this.capacity = capacity;
        this.reason = reason;
    }

    public EntityLivingBase entity() {
        return entity;
    }

    public String definitionId() {
        return definitionId;
    }

    public double amountBefore() {
        return amountBefore;
    }

    public double amountAfter() {
        return amountAfter;
    }

    public double capacity() {
        return capacity;
    }

    @Nullable
    public String reason() {
        return reason;
    }

    @Override
    public String toString() {
        // For id p, amounts 2.0 then 5.0 and capacity 10.0 this gives "p 2.0->5.0 of 10.0"; the
        // reason part is appended only when a reason is set.
        return definitionId + " " + amountBefore + "->" + amountAfter + " of " + capacity
                + (reason != null ? " reason=" + reason : "");
    }
}
