package com.veldemex.statusworks.api.callback;

/** Fires when a mark becomes inactive. */
@FunctionalInterface
public interface MarkInactiveCallback {
    /**
     * The context's target may be null, so fall back to targetId().
     */
    void onInactive(MarkContext context);
}
