package com.veldemex.statusworks.api.callback;

/** Fires when a pool reaches capacity. */
@FunctionalInterface
public interface PoolFullCallback {
    /**
     * The context's capacity() gives the amount the pool reached.
     */
    void onFull(PoolContext context);
}
