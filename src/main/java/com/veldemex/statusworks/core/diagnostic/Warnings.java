package com.veldemex.statusworks.core.diagnostic;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Warning sink for the diagnostics layer. Recurring warnings can be emitted once per key so logs do not spam.
 */
public final class Warnings {

    /**
     * add is atomic on this concurrent set, so among callers racing on one key only one gets true.
     * Keys are never removed, so each key warns once for the life of this instance.
     */
    private final Set<String> seen = ConcurrentHashMap.newKeySet();
    private final Consumer<String> sink;

    public Warnings(Consumer<String> sink) {
        this.sink = sink;
    }

    /** Emit a warning unconditionally. */
    public void warn(String message) {
        // No key is recorded here, so this never suppresses a later once() call.
        sink.accept(message);
    }

    /** Emit a warning at most once per distinct key. */
    public void once(String key, String message) {
        if (seen.add(key)) sink.accept(message);
    }
}
