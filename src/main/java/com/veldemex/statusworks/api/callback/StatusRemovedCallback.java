package com.veldemex.statusworks.api.callback;

/** Fires when statuses are removed from the entity. */
@FunctionalInterface
public interface StatusRemovedCallback {
    /**
     * The context's countAfter() gives the count left after removal.
     */
    void onRemoved(StatusContext context);
}
