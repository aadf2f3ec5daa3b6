package com.veldemex.statusworks.api.callback;

/** Fires when a pool is removed. */
@FunctionalInterface
public interface PoolRemovedCallback {
    /**
     * The context's reason may be null for this event.
     */
    void onRemoved(PoolContext context);
}
