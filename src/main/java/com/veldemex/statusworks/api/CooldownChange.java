package com.veldemex.statusworks.api;

import javax.annotation.Nullable;

/**
 * The outcome of a cooldown operation ({@link #before} and
 * {@link #after} are both 0 on a failure — check {@link #succeeded()}).
 */
public final class CooldownChange {

    private final int before;
    private final int after;

    /**
     * Null here is the success flag: succeeded() and toString() decide on it alone, so before and
     * after only mean something when it is null.
     */
    @Nullable
    private final String failure;

    private CooldownChange(int before, int after, @Nullable String failure) {
        this.before = before;
        this.after = after;
        this.failure = failure;
    }

    public static CooldownChange of(int before, int after) {
        return new CooldownChange(before, after, null);
    }

    /**
     * Both counts are forced to 0, so an unchecked failure reads exactly like a successful 0 to 0
     * change.
     */
    public static CooldownChange failed(String failure) {
        return new CooldownChange(0, 0, failure);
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
        return this.failure == null
            ? "before=" + this.before + " after=" + this.after
            : "failed: " + this.failure;
    }
}
