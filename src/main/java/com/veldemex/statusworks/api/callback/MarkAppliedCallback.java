package com.veldemex.statusworks.api.callback;

/** Fires when a mark is created on a target. */
@FunctionalInterface
public interface MarkAppliedCallback {
    /**
     * Check the context's source and target for null before use.
     */
    void onApplied(MarkContext context);
}
