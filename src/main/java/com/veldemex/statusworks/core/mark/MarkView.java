package com.veldemex.statusworks.core.mark;

import java.util.UUID;

/**
 * Display data for one side of a mark: the mark id and the other end's UUID and name.
 */
public final class MarkView
{
    public final String id;
    /** True when the viewed entity is the source, so the other end is the target. */
    public final boolean asSource;
    /**
     * The target when asSource is true, otherwise the source.
     */
    public final UUID other;
    public final String otherName;
    public final int remaining;
    public final boolean active;

    public MarkView(String id, boolean asSource, UUID other, String otherName, int remaining, boolean active)
    {
        this.id = id;
        this.asSource = asSource;
        this.other = other;
        this.otherName = otherName;
        this.remaining = remaining;
        this.active = active;
    }
}
