package com.veldemex.statusworks.core.lifecycle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Removal classification: every removal is exactly one of travel, logout, death, gone or unload, and only death and
 * gone end instances. Travel and logout signals expire after one tick.
 */
public final class RemovalClassifier {

    public enum Removal {
        DEATH("death"),
        GONE("gone"),
        UNLOAD("unload"),
        LOGOUT("logout"),
        TRAVEL("travel");

        private final String text;

        Removal(String text) {
            this.text = text;
        }

        public String text() {
            return text;
        }

        /** Whether this removal ends every instance. */
        public boolean ends() {
            return this == DEATH || this == GONE;
        }
    }

    /** A signal survives exactly one later tick. */
    static final long MEMORY_TICKS = 1L;

    /**
     * Each map keeps only the latest tick noted per entity, so a repeat note pushes expiry back.
     * These maps are not synchronized.
     */
    private final Map<UUID, Long> travelling = new HashMap<>();
    private final Map<UUID, Long> loggingOut = new HashMap<>();

    /**
     * Classify from one removal's evidence: travel, then logout, then death; otherwise unload unless the entity is
     * marked dead.
     */
    public static Removal classify(boolean travelled, boolean loggedOut, boolean died, boolean markedDead) {
        // Travel takes precedence over logout, and logout over death. An entity that travelled and
        // died classifies as TRAVEL, so its instances do not end.
        if (travelled) return Removal.TRAVEL;
        if (loggedOut) return Removal.LOGOUT;
        if (died) return Removal.DEATH;
        // With no death and no dead mark, the removal is an unload. A dead mark without a death
        // classifies as GONE.
        if (!markedDead) return Removal.UNLOAD;
        return Removal.GONE;
    }

    /** Classify against the travel/logout signals remembered for this entity. */
    public Removal classify(UUID entity, boolean died, boolean markedDead, long tick) {
        return classify(recent(travelling, entity, tick), recent(loggingOut, entity, tick), died, markedDead);
    }

    /** Remember that this entity's dimension is changing; the signal survives one tick. */
    public void noteTravel(UUID entity, long tick) {
        travelling.put(entity, tick);
    }

    /** Remember that this player is logging out; the signal survives one tick. */
    public void noteLogout(UUID entity, long tick) {
        loggingOut.put(entity, tick);
    }

    /** Forget signals older than the memory window. */
    public void forget(long tick) {
        expire(travelling, tick);
        expire(loggingOut, tick);
    }

    private static boolean recent(Map<UUID, Long> signals, UUID entity, long tick) {
        Long at = signals.get(entity);
        // A signal noted at tick 10 is recent at ticks 10 and 11 but not at 12. A query tick
        // earlier than the note also counts as recent.
        return at != null && tick - at <= MEMORY_TICKS;
    }

    private static void expire(Map<UUID, Long> signals, long tick) {
        // This uses the same boundary as recent(): forget(11) keeps a tick-10 signal and
        // forget(12) drops it. Without calls here the maps only grow, but stale entries still read
        // as not recent.
        if (!signals.isEmpty()) signals.values().removeIf(at -> tick - at > MEMORY_TICKS);
    }
}
