package com.veldemex.statusworks.api.callback;

/** Fires when a pool's amount reaches its target. */
@FunctionalInterface
public interface PoolTargetCallback {
    /**
     * The context's amountAfter() gives the amount that was reached.
     */
    void onTargetReached(PoolContext context);
}
