package com.veldemex.statusworks.api.callback;

/** Fires on each status interval. */
@FunctionalInterface
public interface StatusIntervalCallback {
    /**
     * The context's source and reason may be null on intervals.
     */
    void onInterval(StatusContext context);
}
