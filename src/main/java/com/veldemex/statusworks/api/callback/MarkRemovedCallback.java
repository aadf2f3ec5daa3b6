package com.veldemex.statusworks.api.callback;

/** Fires when a mark is removed. */
@FunctionalInterface
public interface MarkRemovedCallback {
    /**
     * The context's source, target and reason may be null here.
     */
    void onRemoved(MarkContext context);
}
