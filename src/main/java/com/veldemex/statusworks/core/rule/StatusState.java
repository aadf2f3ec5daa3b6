package com.veldemex.statusworks.core.rule;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The runtime state of one live status on one carrier: which stacks it has,
 * which group holds them, and when each one leaves. {@link StatusRules}
 * mutates it.
 */
public final class StatusState {

    /** One ownership group: stacks sharing an owner key and a clock. */
    public static final class Group {
        /**
         * In INDEPENDENT mode this must equal the sum of the stacks values.
         */
        int count;
        /** Absolute carrier age, in ticks, at which the group empties, or -1. */
        long deadline = -1L;
        /** The duration the current deadline was derived from, in ticks. */
        int lastDuration;
        /** Pending expiries by carrier age (INDEPENDENT only); values sum to {@link #count}. */
        final TreeMap<Long, Integer> stacks = new TreeMap<>();

        /** Stacks currently held by this group. */
        public int count() {
            return count;
        }

        /** Absolute carrier age at which the group empties, or -1. */
        public long deadline() {
            return deadline;
        }

        /** The duration the current deadline was derived from, in ticks. */
        public int lastDuration() {
            return lastDuration;
        }

        /**
         * The pending INDEPENDENT expiries by carrier age, soonest first.
         * Empty for every other expiration model.
         */
        public Map<Long, Integer> stacks() {
            // The view is read-only; changes go through StatusRules or the restore methods.
            return Collections.unmodifiableMap(stacks);
        }

        /**
         * Restores one group's fields as read back from a store. Not a
         * live-play path: play must go through {@link StatusRules#apply},
         * which is what enforces the limit and the refresh rules.
         */
        public void restore(int count, long deadline, int lastDuration) {
            // Nothing here checks the limit or consistency with the stacks map.
            this.count = count;
            this.deadline = deadline;
            this.lastDuration = lastDuration;
        }

        /**
         * Restores one pending INDEPENDENT stack's expiry age as read back
         * from a store, writing the TreeMap directly.
         */
        public void restoreStack(long expiryAge, int count) {
            // An entry already at this age is replaced, not summed.
            stacks.put(expiryAge, count);
        }
    }

    /**
     * Package-private so StatusRules can advance the age directly.
     */
    long age;
    /**
     * Insertion order decides tie-breaks in soonest-group selection and the order of iteration.
     */
    final LinkedHashMap<UUID, Group> groups = new LinkedHashMap<>();

    /** Whole ticks the state has been advanced through {@link StatusRules#tick}. */
    public long age() {
        return age;
    }

    /** The live groups by owner key. */
    public Map<UUID, Group> groups() {
        return Collections.unmodifiableMap(groups);
    }

    /**
     * Restores a carrier age as read back from save data. Restoration
     * only: live play moves the age through {@link StatusRules#tick}.
     */
    public void restoreAge(long age) {
        this.age = age;
    }

    /**
     * Adds a fresh group owned by {@code key}, replacing any existing one, and
     * returns it. Play grows groups through {@link StatusRules#apply}.
     */
    public Group restoreGroup(UUID key) {
        // Any previous group under this key is discarded along with its stacks.
        Group group = new Group();
        groups.put(key, group);
        return group;
    }

    /** Stacks held across every group. */
    public int total() {
        int total = 0;
        for (Group group : groups.values()) total += group.count;
        return total;
    }

    /** True when no group holds a stack. */
    public boolean isEmpty() {
        // A group whose count is 0 does not make the state non-empty.
        return total() == 0;
    }
}
