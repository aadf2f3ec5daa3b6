package com.veldemex.statusworks.core.mark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * All marks, indexed by source and by target, plus the counter for creation order.
 */
final class MarkRecords
{
    /**
     * Keeps insertion order for all() and for writing. MarkRecord does not override equals, so
     * membership is by identity, and read() uses find() to reject duplicates.
     */
    private final LinkedHashSet<MarkRecord> all = new LinkedHashSet<>();
    private final Map<UUID, List<MarkRecord>> bySource = new HashMap<>();
    private final Map<UUID, List<MarkRecord>> byTarget = new HashMap<>();
    private long nextOrder;

    /** Reserve the next creation order and advance past it. */
    long takeOrder()
    {
        // Returns the current value, then advances it. With a counter of 7, this returns 7 and
        // leaves 8.
        return nextOrder++;
    }

    long nextOrder()
    {
        return nextOrder;
    }

    void setNextOrder(long next)
    {
        // This can lower the counter. read() passes only the max of the current and saved values.
        this.nextOrder = next;
    }

    /** Insert a record, advancing the counter past its order. */
    void add(MarkRecord record)
    {
        all.add(record);
        bySource.computeIfAbsent(record.source, k -> new ArrayList<>(2)).add(record);
        byTarget.computeIfAbsent(record.target, k -> new ArrayList<>(2)).add(record);
        // For example, an order of 12 with a counter of 5 moves the counter to 13, so takeOrder
        // never reuses a loaded order.
        if (record.order >= nextOrder)
        {
            nextOrder = record.order + 1L;
        }
    }

    void remove(MarkRecord record)
    {
        all.remove(record);
        unindex(bySource, record.source, record);
        unindex(byTarget, record.target, record);
    }

    private static void unindex(Map<UUID, List<MarkRecord>> index, UUID key, MarkRecord record)
    {
        List<MarkRecord> list = index.get(key);
        if (list != null)
        {
            list.remove(record);
            // Empty lists are removed, so participates() is true only for entities that still hold
            // a mark.
            if (list.isEmpty()) index.remove(key);
        }
    }

    /** The mark with this id from {@code source} to {@code target}, if any. */
    @Nullable
    MarkRecord find(String id, UUID source, UUID target)
    {
        List<MarkRecord> list = bySource.get(source);
        if (list != null)
        {
            for (MarkRecord r : list)
            {
                if (r.id.equals(id) && r.target.equals(target))
                {
                    return r;
                }
            }
        }
        return null;
    }

    /** The marks with this id that {@code source} is the source of. */
    List<MarkRecord> ofSource(UUID source, String id)
    {
        return filter(bySource.get(source), id);
    }

    List<MarkRecord> ofTarget(UUID target, String id)
    {
        return filter(byTarget.get(target), id);
    }

    /** Every mark {@code source} is the source of, across tags. */
    List<MarkRecord> asSource(UUID source)
    {
        List<MarkRecord> list = bySource.get(source);
        // The returned list is the index list itself. Removing a mark changes it, so walk a copy
        // when removing.
        return list == null ? Collections.emptyList() : list;
    }

    /** Every mark {@code target} is the target of, across tags. */
    List<MarkRecord> asTarget(UUID target)
    {
        List<MarkRecord> list = byTarget.get(target);
        return list == null ? Collections.emptyList() : list;
    }

    /** Every mark {@code entity} is part of, as source or target. */
    List<MarkRecord> involving(UUID entity)
    {
        // A mark whose source and target are the same appears twice.
        List<MarkRecord> out = new ArrayList<>(asSource(entity));
        out.addAll(asTarget(entity));
        return out;
    }

    boolean participates(UUID entity)
    {
        return bySource.containsKey(entity) || byTarget.containsKey(entity);
    }

    private static List<MarkRecord> filter(@Nullable List<MarkRecord> list, String id)
    {
        if (list == null) return Collections.emptyList();
        List<MarkRecord> out = new ArrayList<>(list.size());
        for (MarkRecord r : list)
        {
            if (r.id.equals(id))
            {
                out.add(r);
            }
        }
        return out;
    }

    /** A snapshot, so callers may remove marks while walking it. */
    List<MarkRecord> all()
    {
        return new ArrayList<>(all);
    }

    int size()
    {
        return all.size();
    }

    boolean isEmpty()
    {
        return all.isEmpty();
    }
}
