package com.veldemex.statusworks.core.mark;

import com.veldemex.statusworks.api.definition.MarkSide;
import com.veldemex.statusworks.core.contribution.ContributionValues;
import com.veldemex.statusworks.core.rule.MarkLimits;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLivingBase;

/**
 * One mark: a tag id linking a source entity to a target entity, with its creation order, age and state. The saved fields
 * are written by {@link MarkCodec}; the transient ones exist only at runtime.
 */
final class MarkRecord
{
    final String id;
    final UUID source;
    final UUID target;
    /** Creation order. */
    final long order;
    long age;
    /** {@link MarkLimits#NO_END} when not set. */
    long endAge = MarkLimits.NO_END;
    int inactiveTicks;
    boolean active;
    String sourceName;
    String targetName;

    /** Loaded end entities, if known. */
    @Nullable
    transient EntityLivingBase sourceEntity;
    @Nullable
    transient EntityLivingBase targetEntity;
    transient int lastSourceTicks;
    transient boolean ended;
    /**
     * Starts true for every new or loaded record.
     */
    transient boolean partnerMissing = true;

    /** Cached contribution keys per side, rebuilt when the count changes. */
    @Nullable
    private transient String[] sourceKeys;
    @Nullable
    private transient String[] targetKeys;

    MarkRecord(String id, UUID source, UUID target, long order, String sourceName, String targetName)
    {
        this.id = id;
        this.source = source;
        this.target = target;
        this.order = order;
        this.sourceName = sourceName;
        this.targetName = targetName;
    }

    /** The {@code count} contribution keys for a side, keyed by the mark id, index, side and the other end's UUID. */
    String[] keys(MarkSide side, int count)
    {
        String[] keys = side == MarkSide.SOURCE ? sourceKeys : targetKeys;
        // id, source and target are final, so the keys depend only on count, and a change in count
        // is the only reason to rebuild them.
        if (keys == null || keys.length != count)
        {
            keys = new String[count];
            // Source-side keys carry the target's UUID, and target-side keys carry the source's
            // UUID.
            UUID other = side == MarkSide.SOURCE ? target : source;
            for (int i = 0; i < count; i++)
            {
                keys[i] = ContributionValues.markKey(id, i, side.text(), other);
            }
            if (side == MarkSide.SOURCE)
            {
                sourceKeys = keys;
            }
            else
            {
                targetKeys = keys;
            }
        }
        return keys;
    }

    /** Whether {@code entity} is either end. */
    boolean involves(UUID entity)
    {
        return source.equals(entity) || target.equals(entity);
    }

    @Override
    public String toString()
    {
        // Includes order, so warnings can tell duplicate marks apart.
        return id + " " + sourceName + "->" + targetName + " order=" + order;
    }
}
