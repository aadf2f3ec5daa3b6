package com.veldemex.statusworks.core.diagnostic;

import java.util.function.Consumer;
import java.util.function.LongSupplier;

import javax.annotation.Nullable;

/**
 * Diagnostic log: a factual trace of what changed, at what value, and why. Lines are prefixed for reading and capped
 * per second; lines over the cap are counted and reported as a single drop marker when the second closes.
 */
public final class DiagnosticLog {

    public static final String PREFIX = "[statusworks-diag] ";

    private final Consumer<String> sink;
    private final LongSupplier millis;
    private volatile boolean enabled;
    private volatile int linesPerSecond;
    private volatile @Nullable String definitionFilter;
    private volatile @Nullable String entityFilter;

    /**
     * Window state is guarded by the instance lock. It starts at 0, so the first emit sees a
     * long-elapsed window, closes it with nothing dropped, and starts a fresh one at the current
     * time.
     */
    private long windowStart;
    private int writtenInWindow;
    private int droppedInWindow;

    /** sink receives each accepted line; millis supplies wall-clock milliseconds. */
    public DiagnosticLog(Consumer<String> sink, LongSupplier millis, boolean enabled, int linesPerSecond) {
        this.sink = sink;
        this.millis = millis;
        this.enabled = enabled;
        // A zero or negative limit is raised to 1, so at least one line per window always gets
        // through.
        this.linesPerSecond = Math.max(1, linesPerSecond);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Reconfigure filters atomically with respect to line emission. */
    public synchronized void configure(boolean on, @Nullable String definition, @Nullable String entity) {
        this.enabled = on;
        this.definitionFilter = definition;
        this.entityFilter = entity;
    }

    public void setLinesPerSecond(int lines) {
        this.linesPerSecond = Math.max(1, lines);
    }

    public @Nullable String definitionFilter() {
        return definitionFilter;
    }

    public @Nullable String entityFilter() {
        return entityFilter;
    }

    /**
     * Log one factual change. The entity filter matches any of the given entity keys, case insensitively. Filters are
     * checked before the line is built, so filtered-out changes cost only the match.
     */
    public synchronized void change(String definition, String[] entityKeys, String entityLabel, String kind, String oldValue, String newValue, String cause, @Nullable String reason) {
        if (!enabled) return;
        String defFilter = definitionFilter;
        if (defFilter != null && !defFilter.equals(definition)) return;
        String entFilter = entityFilter;
        if (entFilter != null && !matches(entFilter, entityKeys)) return;
        StringBuilder line = new StringBuilder(PREFIX).append("change entity=").append(entityLabel).append(" kind=").append(kind).append(" def=").append(definition).append(" old=").append(oldValue).append(" new=").append(newValue).append(" cause=").append(cause);
        if (reason != null) line.append(" reason=").append(reason);
        emit(line.toString());
    }

    /** A free-form diagnostic note. */
    public synchronized void note(String text) {
        if (!enabled) return;
        emit(PREFIX + text);
    }

    /**
     * An empty key array never matches, so while an entity filter is set, changes with no keys are
     * always filtered out.
     */
    private static boolean matches(String filter, String[] keys) {
        for (String key : keys) {
            if (filter.equalsIgnoreCase(key)) return true;
        }
        return false;
    }

    // ---- per-second window and drop markers ----

    /** Closes the current one-second window once it has run out, printing a drop marker if lines were dropped. */
    public synchronized void tick() {
        closeWindowIfOver(millis.getAsLong());
    }

    private void closeWindowIfOver(long now) {
        // A window lasts at least 1000 ms from its start. For example, a window starting at 5000
        // closes at the first check at or after 6000. The marker reports the limit in force when
        // the window closes.
        if (now - windowStart >= 1000L) {
            if (droppedInWindow > 0) {
                // The drop marker goes straight to the sink and is not counted against the cap.
                sink.accept(PREFIX + "dropped " + droppedInWindow + " lines over the limit of " + linesPerSecond + " per second");
            }
            windowStart = now;
            writtenInWindow = 0;
            droppedInWindow = 0;
        }
    }

    private void emit(String line) {
        // The window is closed before counting, so a line arriving after the second has elapsed
        // counts in the new window instead of being dropped.
        closeWindowIfOver(millis.getAsLong());
        if (writtenInWindow < linesPerSecond) {
            writtenInWindow++;
            sink.accept(line);
        } else {
            droppedInWindow++;
        }
    }

    /** Print the drop marker for the current window immediately, if any lines were dropped. */
    public synchronized void flush() {
        // Only the drop count is reset. The window start and the written count stay, so the cap
        // still applies for the rest of the current second.
        if (droppedInWindow > 0) {
            sink.accept(PREFIX + "dropped " + droppedInWindow + " lines over the limit of " + linesPerSecond + " per second");
            droppedInWindow = 0;
        }
    }
}
