package com.veldemex.statusworks.network;

import com.veldemex.statusworks.api.definition.Particles;

import io.netty.buffer.ByteBuf;

import javax.annotation.Nullable;

import net.minecraftforge.fml.common.network.ByteBufUtils;

/**
 * How one status, pool, mark or cooldown is presented on the client. Entries
 * refer to their row by its {@link #index}.
 */
public final class HudDefinition {
    /**
     * Kind codes go over the wire as a single byte, so any new code must stay within byte range.
     */
    public static final byte STATUS = 0;
    public static final byte POOL = 1;
    public static final byte MARK = 2;
    public static final byte COOLDOWN = 3;

    public static final byte POTION = 4;

    /**
     * Equal to the row's position in the table's list, which is what PresentationTable.row relies
     * on.
     */
    public final int index;
    public final String id;
    public final byte kind;

    public final String name;
    /**
     * Whether {@link #name} is a translation key rather than a literal.
     */
    public final boolean nameIsKey;

    @Nullable
    public final String description;
    public final boolean descriptionIsKey;
    /**
     * Item registry name for the icon, or null.
     */
    @Nullable
    public final String iconItem;
    public final int iconMeta;
    /**
     * Icon texture, or null.
     */
    @Nullable
    public final String iconTexture;

    public final boolean showCount;
    public final boolean showAmount;
    public final boolean showTime;
    /**
     * Decimals the amount is rounded to.
     */
    public final int decimals;
    public final int priority;
    public final int limit;

    /**
     * What the time shown means: the expiration text for a status,
     * {@code lifetime} for a pool, {@code mark} for a mark, {@code cooldown}
     * for a cooldown.
     */
    public final String timerMode;

    /**
     * Particle type, or null when the row paints no particles; the other
     * particle fields are only sent when it is set.
     */
    @Nullable
    public final String particleType;
    public final int particleColor;
    public final float particlesPerSecond;
    public final boolean particlesFar;

    /**
     * Whether whatever this row tracks is harmful - on the player, or (for
     * marks) on the targeted entity.
     */
    public final boolean harmful;
    public final boolean harmfulOnTarget;

    /**
     * A row without particles: particleType null, color NO_COLOR, rate 0, not far, harmful false and
     * harmfulOnTarget true. When no particle type was sent, read fills in the same particle
     * defaults.
     */
    public HudDefinition(int index, String id, byte kind, String name, boolean nameIsKey,
            @Nullable String description, boolean descriptionIsKey,
            @Nullable String iconItem, int iconMeta, @Nullable String iconTexture,
            boolean showCount, boolean showAmount, boolean showTime, int decimals,
            int priority, int limit, String timerMode) {
        this(index, id, kind, name, nameIsKey, description, descriptionIsKey, iconItem,
                iconMeta, iconTexture, showCount, showAmount, showTime, decimals, priority,
                limit, timerMode, null, Particles.NO_COLOR, 0.0f, false, false, true);
    }

    public HudDefinition(int index, String id, byte kind, String name, boolean nameIsKey,
            @Nullable String description, boolean descriptionIsKey,
            @Nullable String iconItem, int iconMeta, @Nullable String iconTexture,
            boolean showCount, boolean showAmount, boolean showTime, int decimals,
            int priority, int limit, String timerMode, @Nullable String particleType,
            int particleColor, float particlesPerSecond, boolean particlesFar,
            boolean harmful, boolean harmfulOnTarget) {
        this.index = index;
        this.id = id;
        this.kind = kind;
        this.name = name;
        this.nameIsKey = nameIsKey;
        this.description = description;
        this.descriptionIsKey = descriptionIsKey;
        this.iconItem = iconItem;
        this.iconMeta = iconMeta;
        this.iconTexture = iconTexture;
        this.showCount = showCount;
        this.showAmount = showAmount;
        this.showTime = showTime;
        this.decimals = decimals;
        this.priority = priority;
        this.limit = limit;
        this.timerMode = timerMode;
        this.particleType = particleType;
        this.particleColor = particleColor;
        this.particlesPerSecond = particlesPerSecond;
        this.particlesFar = particlesFar;
        this.harmful = harmful;
        this.harmfulOnTarget = harmfulOnTarget;
    }

    /**
     * The field order here is the wire format. read must consume the same fields in the same
     * order, or every later field is misread.
     */
    void write(ByteBuf buf) {
        ByteBufUtils.writeVarInt(buf, index, 5);
        ByteBufUtils.writeUTF8String(buf, id);
        buf.writeByte(kind);
        ByteBufUtils.writeUTF8String(buf, name);
        buf.writeBoolean(nameIsKey);
        writeOptional(buf, description);
        buf.writeBoolean(descriptionIsKey);
        writeOptional(buf, iconItem);
        ByteBufUtils.writeVarInt(buf, iconMeta, 5);
        writeOptional(buf, iconTexture);
        // Five booleans packed into one byte: count 1, amount 2, time 4, harmful 8,
        // harmfulOnTarget 16. All five set gives 31, and read tests the same masks.
        buf.writeByte((showCount ? 1 : 0) | (showAmount ? 2 : 0)
                | (showTime ? 4 : 0) | (harmful ? 8 : 0) | (harmfulOnTarget ? 16 : 0));
        // Only the low 8 bits are sent and they are read back signed, so decimals must lie between
        // -128 and 127 to survive the trip.
        buf.writeByte(decimals);
        buf.writeInt(priority);
        ByteBufUtils.writeVarInt(buf, limit, 5);
        ByteBufUtils.writeUTF8String(buf, timerMode);
        writeOptional(buf, particleType);
        // Written only when a type exists, matching the presence flag that read checks before
        // reading these three values.
        if (particleType != null) {
            buf.writeInt(particleColor);
            buf.writeFloat(particlesPerSecond);
            buf.writeBoolean(particlesFar);
        }
    }

    static HudDefinition read(ByteBuf buf) {
        int index = ByteBufUtils.readVarInt(buf, 5);
        String id = ByteBufUtils.readUTF8String(buf);
        byte kind = buf.readByte();
        String name = ByteBufUtils.readUTF8String(buf);
        boolean nameIsKey = buf.readBoolean();
        String description = readOptional(buf);
        boolean descriptionIsKey = buf.readBoolean();
        String iconItem = readOptional(buf);
        int iconMeta = ByteBufUtils.readVarInt(buf, 5);
        String iconTexture = readOptional(buf);
        int flags = buf.readByte();
        int decimals = buf.readByte();
        int priority = buf.readInt();
        int limit = ByteBufUtils.readVarInt(buf, 5);
        String timerMode = ByteBufUtils.readUTF8String(buf);
        String particleType = readOptional(buf);
        // Same particle defaults as the short constructor, used when the sender wrote no particle
        // fields.
        int particleColor = Particles.NO_COLOR;
        float particlesPerSecond = 0.0f;
        boolean particlesFar = false;
        if (particleType != null) {
            particleColor = buf.readInt();
            particlesPerSecond = buf.readFloat();
            particlesFar = buf.readBoolean();
        }
        return new HudDefinition(index, id, kind, name, nameIsKey, description, descriptionIsKey,
                iconItem, iconMeta, iconTexture, (flags & 1) != 0, (flags & 2) != 0,
                (flags & 4) != 0, decimals, priority, limit, timerMode, particleType,
                particleColor, particlesPerSecond, particlesFar, (flags & 8) != 0,
                (flags & 16) != 0);
    }

    /**
     * A presence boolean, then the text only when it is non-null, so null and an empty string
     * arrive as different values.
     */
    static void writeOptional(ByteBuf buf, @Nullable String text) {
        buf.writeBoolean(text != null);
        if (text != null) {
            ByteBufUtils.writeUTF8String(buf, text);
        }
    }

    @Nullable
    static String readOptional(ByteBuf buf) {
        return buf.readBoolean() ? ByteBufUtils.readUTF8String(buf) : null;
    }
}
