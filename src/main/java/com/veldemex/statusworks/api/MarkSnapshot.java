package com.veldemex.statusworks.api;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLivingBase;

/**
 * A read-only view of one mark.
 */
public final class MarkSnapshot {

    /** The {@link #remaining} value of a mark without a lifetime. */
    public static final int NO_DURATION = -1;

    private final String definitionId;

    private final UUID sourceId;

    private final UUID targetId;

    /**
     * May be null even though both ids are set, so use sourceId and targetId for identity.
     */
    @Nullable
    private final EntityLivingBase other;

    private final boolean active;

    /**
     * NO_DURATION (-1) is a sentinel, not an elapsed count; check for it before any arithmetic on
     * this value.
     */
    private final int remaining;

    private final int inactiveTicks;

    /** @param remaining Ticks until the lifetime ends, or {@link #NO_DURATION}. */
    public MarkSnapshot(
        String definitionId,
        UUID sourceId,
        UUID targetId,
        @Nullable EntityLivingBase other,
        boolean active,
        int remaining,
        int inactiveTicks
    ) {
        // Nothing is validated, so any negative remaining other than NO_DURATION is kept as given.
        this.definitionId = definitionId;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.other = other;
        this.active = active;
        this.remaining = remaining;
        this.inactiveTicks = inactiveTicks;
    }

    public String definitionId() {
        return this.definitionId;
    }

    public UUID sourceId() {
        return this.sourceId;
    }

    public UUID targetId() {
        return this.targetId;
    }

    /**
     * The living entity on the other side of the mark, or null when it is
     * not available.
     */
    @Nullable
    public EntityLivingBase other() {
        return this.other;
    }

    public boolean isActive() {
        return this.active;
    }

    /** Ticks remaining, or {@link #NO_DURATION} for a lifetime-less mark. */
    public int remaining() {
        return this.remaining;
    }

    /** Ticks the mark has been inactive. */
    public int inactiveTicks() {
        return this.inactiveTicks;
    }

    @Override
    public String toString() {
        // NO_DURATION prints as "remaining=none"; any other value prints as its tick count.
        return this.definitionId + " " + this.sourceId + "->" + this.targetId
            + " active=" + this.active
            + " remaining=" + (this.remaining == NO_DURATION ? "none" : Integer.toString(this.remaining))
            + " inactive=" + this.inactiveTicks;
    }
}
