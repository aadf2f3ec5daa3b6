package com.veldemex.statusworks.api.callback;

/** Fires when a status count changes. */
@FunctionalInterface
public interface StatusQuantityCallback {
    /**
     * Compare countBefore() and countAfter() to see the direction of change.
     */
    void onQuantityChanged(StatusContext context);
}
