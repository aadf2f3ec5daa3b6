package com.veldemex.statusworks.api.definition;

import java.util.Locale;

/** The runtime progression phase of a live pool. */
public enum ProgressionState {

    NONE,

    ACTIVE,

    PAUSED;

    /** The lowercase name of this state. */
    public String text() {
        // Locale.ROOT keeps the result independent of the JVM default locale.
        return name().toLowerCase(Locale.ROOT);
    }
}
