package com.veldemex.statusworks.api.callback;

/** Fires when statuses are applied. */
@FunctionalInterface
public interface StatusAppliedCallback {
    /**
     * The context's source() and reason() may be null here.
     */
    void onApplied(StatusContext context);
}
