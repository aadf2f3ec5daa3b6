package com.veldemex.statusworks.core.contribution;

import com.veldemex.statusworks.api.contribution.GroupAvailability;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The mutable state of one entity's contribution groups, kept by the host for {@link GroupBoundary}. */
public final class GroupStates {

    /**
     * Set by GroupBoundary.join and cleared by leave and retire. The states count as live only
     * when joined and not retired.
     */
    boolean joined;

    /** Set once the entity has been replaced; the states then serve nothing again. */
    boolean retired;

    /** Advanced on leave and retire, so passes still running can tell they went stale. */
    int epoch;

    static final class Entry {
        /**
         * A type seen for the first time is UNAVAILABLE with 0 attempts and not warned.
         */
        GroupAvailability availability = GroupAvailability.UNAVAILABLE;

        /** Retry attempts taken in the current series. */
        int attempts;

        /** Whether the current series already warned. */
        boolean warned;
    }

    /** Types that were available when the entity last left. */
    final Set<String> availableWhenLeft = new LinkedHashSet<>();

    /**
     * Insertion order, so leave and retire walk the types in the order they were first touched.
     */
    final Map<String, Entry> byType = new LinkedHashMap<>();

    Entry entry(String type) {
        return byType.computeIfAbsent(type, t -> new Entry());
    }

    GroupAvailability availability(String type) {
        // Unlike entry(), a lookup here adds no entry, so reads do not grow the map.
        Entry e = byType.get(type);
        return e == null ? GroupAvailability.UNAVAILABLE : e.availability;
    }
}
