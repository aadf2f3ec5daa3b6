package com.veldemex.statusworks.api;

import javax.annotation.Nullable;

/**
 * The outcome of a pool operation. {@link #before()}/{@link #after()} are
 * the pool amount around the change (both 0 on a failure — check
 * {@link #succeeded()} before trusting them); {@link #failure} carries
 * the reason otherwise.
 */
public final class PoolChange {

    private final double before;
    private final double after;

    /**
     * Null means success; the amounts are only meaningful then.
     */
    @Nullable
    private final String failure;

    private PoolChange(double before, double after, @Nullable String failure) {
        this.before = before;
        this.after = after;
        this.failure = failure;
    }

    public static PoolChange of(double before, double after) {
        return new PoolChange(before, after, null);
    }

    public static PoolChange failed(String failure) {
        // before and after are both 0, so delta() is also 0, the same as a successful change that
        // moved nothing.
        return new PoolChange(0, 0, failure);
    }

    /** True when no failure was recorded. */
    public boolean succeeded() {
        return this.failure == null;
    }

    public double before() {
        return this.before;
    }

    public double after() {
        return this.after;
    }

    /** after - before (0 on a failed change). */
    public double delta() {
        // For example, before 10.0 and after 7.5 gives -2.5; the result is negative whenever the
        // amount dropped.
        return this.after - this.before;
    }

    @Nullable
    public String failure() {
        return this.failure;
    }

    @Override
    public String toString() {
        return this.failure == null
            ? "before=" + this.before + " after=" + this.after + " delta=" + this.delta()
            : "failed: " + this.failure;
    }
}
