package com.veldemex.statusworks.api.callback;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.WorldServer;

/** Context passed to status callbacks; the source and reason are non-null only where the event has them. */
public final class StatusContext {
    private final EntityLivingBase entity;
    private final String definitionId;
    private final int countBefore;
    private final int countAfter;
    @Nullable
    private final UUID source;
    @Nullable
    private final String reason;

    /**
     * The counts are stored unchecked, and source holds a uuid rather than an entity reference.
     */
    public StatusContext(EntityLivingBase entity, String definitionId, int countBefore, int countAfter,
                         @Nullable UUID source, @Nullable String reason) {
        this.entity = entity;
        this.definitionId = definitionId;
        this.countBefore = countBefore;
        this.countAfter = countAfter;
        this.source = source;
        this.reason = reason;
    }

    public EntityLivingBase entity() {
        return entity;
    }

    public String definitionId() {
        return definitionId;
    }

    public int countBefore() {
        return countBefore;
    }

    public int countAfter() {
        return countAfter;
    }

    /** The applying entity's uuid, or null. */
    @Nullable
    public UUID source() {
        return source;
    }

    /**
     * The applying entity, looked up by uuid in the entity's server world; null
     * without a source, outside a server world or when the entity is not found.
     */
    @Nullable
    public Entity sourceEntity() {
        // The lookup runs again on every call, so the result can differ between calls. The
        // instanceof check returns null outside a server world without a lookup.
        return source != null && entity.field_70170_p instanceof WorldServer
                ? ((WorldServer) entity.field_70170_p).func_175733_a(source) : null;
    }

    @Nullable
    public String reason() {
        return reason;
    }

    @Override
    public String toString() {
        // The source prints as its raw uuid, so toString never queries the world.
        return definitionId + " " + countBefore + "->" + countAfter
                + (source != null ? " source=" + source : "")
                + (reason != null ? " reason=" + reason : "");
    }
}
