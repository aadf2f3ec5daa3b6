package com.veldemex.statusworks.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraftforge.fml.common.network.ByteBufUtils;

/**
 * One row the player sees: a definition with its owner's progress.
 */
public final class HudEntry {
    /**
     * Side codes: a row about the player's own state, or a mark seen from its source side or its
     * target side.
     */
    public static final byte OWN = 0;
    public static final byte MARK_SOURCE = 1;
    public static final byte MARK_TARGET = 2;

    /**
     * Unique within a player's set: the row index, plus side and other party
     * for marks.
     */
    public final String key;
    /**
     * Row index of the HudDefinition this entry shows.
     */
    public final int definition;
    public final byte side;

    public final int count;
    /**
     * Pool amount, already rounded to the row's decimals.
     */
    public final double amount;
    public final double capacity;
    /**
     * Remaining time, negative when there is none.
     */
    public final int remaining;
    public final boolean active;
    /**
     * Name of the other party of a mark, else null.
     */
    @Nullable
    public final String other;

    public final List<Group> groups;

    public HudEntry(String key, int definition, byte side, int count, double amount,
            double capacity, int remaining, boolean active, @Nullable String other,
            List<Group> groups) {
        this.key = key;
        this.definition = definition;
        this.side = side;
        this.count = count;
        this.amount = amount;
        this.capacity = capacity;
        this.remaining = remaining;
        this.active = active;
        this.other = other;
        // Copied into an unmodifiable list, so later changes to the caller's list do not reach
        // this entry.
        this.groups = Collections.unmodifiableList(new ArrayList<>(groups));
    }

    /**
     * Whether the remaining time is counting down.
     */
    public boolean countsDown() {
        return active;
    }

    /**
     * Whether the two entries are the same apart from their remaining time.
     */
    boolean sameExceptTime(HudEntry o) {
        // Remaining time is compared only by its sign, so an entry that gains or loses a time
        // still counts as changed. Amounts are compared exactly.
        if (definition != o.definition || side != o.side || count != o.count
                || amount != o.amount || capacity != o.capacity || active != o.active
                || !Objects.equals(other, o.other)
                || groups.size() != o.groups.size()
                || (remaining < 0) != (o.remaining < 0)) {
            return false;
        }
        // Groups are matched by position, so the same groups in a different order count as
        // different.
        for (int i = 0; i < groups.size(); i++) {
            if (!groups.get(i).sameExceptTime(o.groups.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * One per-source group of a row: who applied it, how many, how long.
     */
    public static final class Group {
        /**
         * The source's name, empty when there is no source.
         */
        public final String source;
        public final int count;
        public final int remaining;

        public Group(String source, int count, int remaining) {
            this.source = source;
            this.count = count;
            this.remaining = remaining;
        }

        /**
         * Whether the groups are the same apart from their remaining time.
         */
        boolean sameExceptTime(Group o) {
            return count == o.count && source.equals(o.source);
        }
    }

    /**
     * Wire order, which read must mirror. The group count comes before the groups, and each group
     * is written as source, count, remaining.
     */
    void write(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, key);
        ByteBufUtils.writeVarInt(buf, definition, 5);
        buf.writeByte(side);
        ByteBufUtils.writeVarInt(buf, count, 5);
        buf.writeDouble(amount);
        buf.writeDouble(capacity);
        buf.writeInt(remaining);
        buf.writeBoolean(active);
        HudDefinition.writeOptional(buf, other);
        ByteBufUtils.writeVarInt(buf, groups.size(), 5);
        for (Group g : groups) {
            ByteBufUtils.writeUTF8String(buf, g.source);
            ByteBufUtils.writeVarInt(buf, g.count, 5);
            buf.writeInt(g.remaining);
        }
    }

    static HudEntry read(ByteBuf buf) {
        String key = ByteBufUtils.readUTF8String(buf);
        int definition = ByteBufUtils.readVarInt(buf, 5);
        byte side = buf.readByte();
        int count = ByteBufUtils.readVarInt(buf, 5);
        double amount = buf.readDouble();
        double capacity = buf.readDouble();
        int remaining = buf.readInt();
        boolean active = buf.readBoolean();
        String other = HudDefinition.readOptional(buf);
        int n = ByteBufUtils.readVarInt(buf, 5);
        List<Group> groups = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            groups.add(new Group(ByteBufUtils.readUTF8String(buf),
                    ByteBufUtils.readVarInt(buf, 5), buf.readInt()));
        }
        return new HudEntry(key, definition, side, count, amount, capacity, remaining,
                active, other, groups);
    }
}
