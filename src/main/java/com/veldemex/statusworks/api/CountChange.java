package com.veldemex.statusworks.api;

import javax.annotation.Nullable;

/**
 * The outcome of a count-changing operation. {@link #failure} carries the
 * reason of a failure, in which case both counts are 0 — check
 * {@link #succeeded()} before trusting the numbers.
 */
public final class CountChange {

    private final int before;

    private final int after;

    /**
     * Null here means success: succeeded() and toString() both branch on this field alone.
     */
    @Nullable
    private final String failure;

    private CountChange(int before, int after, @Nullable String failure) {
        this.before = before;
        this.after = after;
        this.failure = failure;
    }

    public static CountChange of(int before, int after) {
        return new CountChange(before, after, null);
    }

    public static CountChange failed(String failure) {
        // Both counts are set to 0, so a failure is indistinguishable from a real 0 to 0 change
        // unless succeeded() is checked.
        return new CountChange(0, 0, failure);
    }

    /** True when no failure was recorded. */
    public boolean succeeded() {
        return this.failure == null;
    }

    public int before() {
        return this.before;
    }

    public int after() {
        return this.after;
    }

    @Nullable
    public String failure() {
        return this.failure;
    }

    @Override
    public String toString() {
        // For example "3 -> 5" on success, or "failed: " plus the reason otherwise.
        return this.failure == null
            ? this.before + " -> " + this.after
            : "failed: " + this.failure;
    }
}
