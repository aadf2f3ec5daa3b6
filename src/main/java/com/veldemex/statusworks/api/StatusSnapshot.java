/*
 * Immutable view of an entity's statuses, in which each Entry carries one status's display data
 * and totals and each Group one source's stack count and remaining ticks. Each constructor that
 * takes a list copies it into a fresh unmodifiable list, so later edits to the caller's list do
 * not reach the snapshot and readers cannot change it. Equality and hash codes are structural over
 * every field and over list order. Two snapshots taken at different times are therefore equal
 * exactly when every entry and group matches in the same order.
 */
package com.veldemex.statusworks.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * A read-only view of an entity's current statuses.
 */
public final class StatusSnapshot {

    /** Nothing active. */
    public static final StatusSnapshot EMPTY = new StatusSnapshot(Collections.emptyList());

    private final List<Entry> entries;

    public StatusSnapshot(List<Entry> entries) {
        // The ArrayList copy detaches the snapshot from the caller's list, and the wrapper blocks
        // add and remove through entries(). A null list fails here with a NullPointerException
        // from the ArrayList constructor.
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    /** The statuses in this snapshot. */
    public List<Entry> entries() {
        // Returns the same unmodifiable list on every call rather than a new copy.
        return this.entries;
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        // List.equals is order-sensitive, so the same entries in a different order make two
        // snapshots unequal.
        return o instanceof StatusSnapshot && this.entries.equals(((StatusSnapshot) o).entries);
    }

    @Override
    public int hashCode() {
        // Delegates to the list hash so that equal snapshots hash equally.
        return this.entries.hashCode();
    }

    @Override
    public String toString() {
        return "StatusSnapshot" + this.entries;
    }

    /** One status: its decorations plus the per-source breakdown. */
    public static final class Entry {

        private final String definitionId;

        private final String name;

        private final boolean nameIsKey;

        @Nullable
        private final String iconItem;

        private final int iconMeta;

        @Nullable
        private final String iconTexture;

        private final int count;

        private final int remainingTicks;

        private final boolean harmful;

        private final int priority;

        private final boolean showCount;

        private final boolean showTime;

        private final List<Group> groups;

        public Entry(
            String definitionId,
            String name,
            boolean nameIsKey,
            @Nullable String iconItem,
            int iconMeta,
            @Nullable String iconTexture,
            int count,
            int remainingTicks,
            boolean harmful,
            int priority,
            boolean showCount,
            boolean showTime,
            List<Group> groups
        ) {
            // definitionId and name are rejected with a NullPointerException when null. The two
            // icon fields may be null. equals relies on this, because it calls definitionId.equals
            // directly.
            this.definitionId = Objects.requireNonNull(definitionId, "definitionId");
            this.name = Objects.requireNonNull(name, "name");
            this.nameIsKey = nameIsKey;
            // Count, remaining ticks, icon meta and priority are stored without any range check.
            this.iconItem = iconItem;
            this.iconMeta = iconMeta;
            this.iconTexture = iconTexture;
            this.count = count;
            this.remainingTicks = remainingTicks;
            this.harmful = harmful;
            this.priority = priority;
            this.showCount = showCount;
            this.showTime = showTime;
            // Uses the same copy-and-wrap as the snapshot constructor, so an entry's groups cannot
            // change after it is built.
            this.groups = Collections.unmodifiableList(new ArrayList<>(groups));
        }

        public String definitionId() {
            return this.definitionId;
        }

        /** Display name — plain text, or a translation key when {@link #nameIsKey()} is set. */
        public String name() {
            return this.name;
        }

        /** True when {@link #name} is a translation key. */
        public boolean nameIsKey() {
            return this.nameIsKey;
        }

        /** Icon item spec, or null. */
        @Nullable
        public String iconItem() {
            return this.iconItem;
        }

        public int iconMeta() {
            return this.iconMeta;
        }

        /** Icon texture spec, or null. */
        @Nullable
        public String iconTexture() {
            return this.iconTexture;
        }

        public int count() {
            return this.count;
        }

        public int remainingTicks() {
            return this.remainingTicks;
        }

        public boolean harmful() {
            return this.harmful;
        }

        public int priority() {
            return this.priority;
        }

        /** Whether the status shows its stack count in a display. */
        public boolean showCount() {
            return this.showCount;
        }

        /** Whether the status shows its remaining time in a display. */
        public boolean showTime() {
            return this.showTime;
        }

        /** The per-source breakdown. */
        public List<Group> groups() {
            return this.groups;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Entry)) {
                return false;
            }
            Entry e = (Entry) o;
            // Every field takes part, including the display flags and icon data. Objects.equals
            // handles the nullable icon specs, and the group comparison depends on group order.
            return this.definitionId.equals(e.definitionId)
                && Objects.equals(this.name, e.name)
                && this.nameIsKey == e.nameIsKey
                && Objects.equals(this.iconItem, e.iconItem)
                && this.iconMeta == e.iconMeta
                && Objects.equals(this.iconTexture, e.iconTexture)
                && this.count == e.count
                && this.remainingTicks == e.remainingTicks
                && this.harmful == e.harmful
                && this.priority == e.priority
                && this.showCount == e.showCount
                && this.showTime == e.showTime
                && this.groups.equals(e.groups);
        }

        @Override
        public int hashCode() {
            // Hashes exactly the fields compared in equals, which keeps equal entries in the same
            // hash bucket.
            return Objects.hash(this.definitionId, this.name, this.nameIsKey, this.iconItem,
                this.iconMeta, this.iconTexture, this.count, this.remainingTicks, this.harmful,
                this.priority, this.showCount, this.showTime, this.groups);
        }

        @Override
        public String toString() {
            // Leaves out the name, icon and display flags, so two unequal entries can print the
            // same text.
            return this.definitionId + "{count=" + this.count + ", remaining=" + this.remainingTicks
                + ", groups=" + this.groups + "}";
        }
    }

    /** One source's share of a status. */
    public static final class Group {

        private final UUID source;

        private final int count;

        private final int remainingTicks;

        public Group(UUID source, int count, int remainingTicks) {
            this.source = source;
            this.count = count;
            this.remainingTicks = remainingTicks;
        }

        public UUID source() {
            return this.source;
        }

        public int count() {
            return this.count;
        }

        public int remainingTicks() {
            return this.remainingTicks;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Group)) {
                return false;
            }
            Group g = (Group) o;
            return this.source.equals(g.source)
                && this.count == g.count
                && this.remainingTicks == g.remainingTicks;
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.source, this.count, this.remainingTicks);
        }

        @Override
        public String toString() {
            // Prints source, count and remaining ticks. For example, 3 stacks with 40 ticks left
            // print as the source UUID followed by ":3/40".
            return this.source + ":" + this.count + "/" + this.remainingTicks;
        }
    }
}
