package com.veldemex.statusworks.api.callback;

/** Fires when a pool becomes empty. */
@FunctionalInterface
public interface PoolEmptyCallback {
    /**
     * The context's capacity and amounts describe the pool at that moment.
     */
    void onEmpty(PoolContext context);
}
