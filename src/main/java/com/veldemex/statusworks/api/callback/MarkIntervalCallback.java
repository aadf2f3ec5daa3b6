package com.veldemex.statusworks.api.callback;

/** Fires on each interval of a mark. */
@FunctionalInterface
public interface MarkIntervalCallback {
    /**
     * The context's source and target may be null, so use the ids instead.
     */
    void onInterval(MarkContext context);
}
