package com.veldemex.statusworks.core.contribution;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The contributions currently applied for one entity: key -> applied
 * effect. Value contributions are notice-only; the record still stores
 * their target so later target changes can send a removal notice.
 */
public final class ContributionRecord {

    /**
     * Keeps insertion order; putting an existing key updates its value in place without moving it.
     */
    private final LinkedHashMap<String, Applied> entries = new LinkedHashMap<>();

    /** Unmodifiable view of the applied contributions. */
    public Map<String, Applied> entries() {
        return Collections.unmodifiableMap(entries);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    void put(String key, Applied applied) {
        entries.put(key, applied);
    }

    void remove(String key) {
        entries.remove(key);
    }

    /**
     * Puts an entry back from outside this package.
     */
    public void restore(String key, Applied applied) {
        // Stores the entry exactly as given, with no check and no reconcile.
        entries.put(key, applied);
    }
}
