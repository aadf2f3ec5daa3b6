package com.veldemex.statusworks.api;

import javax.annotation.Nullable;

/**
 * The outcome of an apply: how many stacks were added and how many were
 * rejected; on a failure both are 0.
 */
public final class StackChange {

    private final int added;

    private final int rejected;

    @Nullable
    private final String failure;

    /**
     * Nothing ties added or rejected to the requested amount; they are stored as given.
     */
    private StackChange(int added, int rejected, @Nullable String failure) {
        this.added = added;
        this.rejected = rejected;
        this.failure = failure;
    }

    public static StackChange of(int added, int rejected) {
        return new StackChange(added, rejected, null);
    }

    public static StackChange failed(String failure) {
        // Both counts are 0, the same as a successful apply that added and rejected nothing; check
        // succeeded().
        return new StackChange(0, 0, failure);
    }

    /** True when no failure was recorded. */
    public boolean succeeded() {
        return this.failure == null;
    }

    /** The stacks that were added. */
    public int added() {
        return this.added;
    }

    /** The stacks that were rejected. */
    public int rejected() {
        return this.rejected;
    }

    @Nullable
    public String failure() {
        return this.failure;
    }

    @Override
    public String toString() {
        return this.failure == null
            ? "added=" + this.added + " rejected=" + this.rejected
            : "failed: " + this.failure;
    }
}
