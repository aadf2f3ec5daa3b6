package com.veldemex.statusworks.core.diagnostic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-key failure streaks. Failures increment a durable total and a resettable consecutive count; a success resets
 * only the consecutive count. A disabled key stays disabled.
 */
public final class ErrorCounts {

    public static final class Entry {

        public final String key;
        /**
         * These fields are package-private, so only this package can change counts; callers read
         * them through the accessors.
         */
        int total;
        int consecutive;
        boolean disabled;

        Entry(String key) {
            this.key = key;
        }

        public int total() {
            return total;
        }

        public int consecutive() {
            return consecutive;
        }

        public boolean disabled() {
            return disabled;
        }
    }

    /**
     * Insertion order follows each key's first failure or disable, and snapshot returns entries in
     * that order. All access goes through the instance lock.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    /** Record a failure. Returns the updated entry. */
    public synchronized Entry failure(String key) {
        Entry entry = entries.computeIfAbsent(key, Entry::new);
        // The total is never reset. Only the consecutive count goes back to zero, on success.
        entry.total++;
        entry.consecutive++;
        // This returns the live entry, not a copy, so its counts can move on after the call
        // returns.
        return entry;
    }

    /** Record a successful run: resets the consecutive streak only. */
    public synchronized void success(String key) {
        Entry entry = entries.get(key);
        // A success for a key that has never failed creates no entry.
        if (entry != null) entry.consecutive = 0;
    }

    /** Mark a key as disabled. */
    public synchronized void disable(String key) {
        // This creates a zero-count entry if the key is new. Nothing in this class clears the
        // disabled flag.
        entries.computeIfAbsent(key, Entry::new).disabled = true;
    }

    public synchronized boolean isDisabled(String key) {
        Entry entry = entries.get(key);
        return entry != null && entry.disabled;
    }

    /** Snapshot of all entries: copies, so callers cannot mutate internal state. */
    public synchronized List<Entry> snapshot() {
        List<Entry> copy = new ArrayList<>();
        for (Entry entry : entries.values()) {
            Entry clone = new Entry(entry.key);
            clone.total = entry.total;
            clone.consecutive = entry.consecutive;
            clone.disabled = entry.disabled;
            copy.add(clone);
        }
        return copy;
    }
}
