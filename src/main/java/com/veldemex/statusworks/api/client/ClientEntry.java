/*
 * Immutable snapshot of one active entry, either the own player's or a nearby entity's, as the
 * client view hands them out in lists. Both constructors only store their arguments, so values
 * such as count, amount, capacity and remaining carry whatever range the builder gave them, and
 * the accessors return them unchanged.
 */
package com.veldemex.statusworks.api.client;

import javax.annotation.Nullable;

/** A snapshot of one active entry, own or a nearby entity's. */
public final class ClientEntry {
    private final String definitionId;
    private final String kind;
    private final String name;
    private final boolean nameIsKey;
    private final int count;
    private final double amount;
    private final double capacity;
    private final int remaining;
    private final boolean active;
    /**
     * The only field marked nullable, so other() may return null.
     */
    @Nullable
    private final String other;
    private final boolean particles;
    private final boolean harmful;

    /** Creates an entry that is not harmful. */
    public ClientEntry(String definitionId, String kind, String name, boolean nameIsKey, int count,
                       double amount, double capacity, int remaining, boolean active, @Nullable String other,
                       boolean particles) {
        // Delegates to the full constructor with harmful fixed to false and every other argument
        // passed through.
        this(definitionId, kind, name, nameIsKey, count, amount, capacity, remaining, active, other, particles, false);
    }

    /**
     * Stores each argument as given; none is null-checked, so a null name or kind is kept and
     * returned as well.
     */
    public ClientEntry(String definitionId, String kind, String name, boolean nameIsKey, int count,
                       double amount, double capacity, int remaining, boolean active, @Nullable String other,
                       boolean particles, boolean harmful) {
        this.definitionId = definitionId;
        this.kind = kind;
        this.name = name;
        this.nameIsKey = nameIsKey;
        this.count = count;
        this.amount = amount;
        this.capacity = capacity;
        this.remaining = remaining;
        this.active = active;
        this.other = other;
        this.particles = particles;
        this.harmful = harmful;
    }

    public String definitionId() {
        return definitionId;
    }

    public String kind() {
        return kind;
    }

    public String name() {
        return name;
    }

    public boolean nameIsKey() {
        return nameIsKey;
    }

    public int count() {
        return count;
    }

    public double amount() {
        return amount;
    }

    public double capacity() {
        return capacity;
    }

    public int remaining() {
        return remaining;
    }

    public boolean active() {
        return active;
    }

    @Nullable
    public String other() {
        return other;
    }

    public boolean particles() {
        return particles;
    }

    /**
     * False for any entry built with the shorter constructor.
     */
    public boolean harmful() {
        return harmful;
    }
}
