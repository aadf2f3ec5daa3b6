package com.veldemex.statusworks.api.callback;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLivingBase;

/**
 * Context passed to mark callbacks. The ids are always set; the side entities
 * and the reason may be null. {@link #toString()} falls back to the ids where a
 * side entity is null.
 */
public final class MarkContext {
    /**
     * The ids are not checked for null here, so callers must pass them.
     */
    private final String definitionId;
    private final UUID sourceId;
    private final UUID targetId;
    @Nullable
    private final EntityLivingBase source;
    @Nullable
    private final EntityLivingBase target;
    @Nullable
    private final String reason;

    public MarkContext(String definitionId, UUID sourceId, UUID targetId, @Nullable EntityLivingBase source,
                       @Nullable EntityLivingBase target, @Nullable String reason) {
        this.definitionId = definitionId;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.source = source;
        this.target = target;
        this.reason = reason;
    }

    public String definitionId() {
        return definitionId;
    }

    public UUID sourceId() {
        return sourceId;
    }

    public UUID targetId() {
        return targetId;
    }

    @Nullable
    public EntityLivingBase source() {
        return source;
    }

    @Nullable
    public EntityLivingBase target() {
        return target;
    }

    /** The event's reason, or null for events that have none. */
    @Nullable
    public String reason() {
        return reason;
    }

    @Override
    public String toString() {
        // func_70005_c_ is called only on a side entity that is not null, and the UUID prints
        // otherwise. A null reason drops the suffix, so the output never ends in "reason=null".
        return definitionId + " " + (source != null ? source.func_70005_c_() : sourceId) + "->"
                + (target != null ? target.func_70005_c_() : targetId)
                + (reason != null ? " reason=" + reason : "");
    }
}
