package com.veldemex.statusworks.api.callback;

/** Fires when a pool's amount changes. */
@FunctionalInterface
public interface PoolAmountCallback {
    /**
     * Compare amountBefore() and amountAfter() to see the direction of change.
     */
    void onAmountChanged(PoolContext context);
}
