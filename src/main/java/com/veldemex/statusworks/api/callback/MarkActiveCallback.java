package com.veldemex.statusworks.api.callback;

/** Fires while a mark is active. */
@FunctionalInterface
public interface MarkActiveCallback {
    /**
     * Both ids are set in the context. The side entities may be null.
     */
    void onActive(MarkContext context);
}
