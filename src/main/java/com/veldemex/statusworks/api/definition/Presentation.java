/*
 * Holds immutable HUD display settings for a definition: text, icon, which values to show,
 * ordering priority, source and target markers, and particles. A nested Builder accumulates
 * settings through chainable setters, and build() copies them into a new Presentation; the shared
 * DEFAULT instance carries the builder's initial values. Several setters write paired fields
 * together, so whichever of name or nameKey, description or descriptionKey, and iconItem or
 * iconTexture is called last decides what is stored.
 */
package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** How a definition appears on the player HUD. */
public final class Presentation {

    /** Presentation with all builder defaults. */
    public static final Presentation DEFAULT = builder().build();

    private final boolean hidden;
    /**
     * Holds either literal text or a language key; the builder always writes name and nameIsKey in
     * the same call.
     */
    @Nullable private final String name;
    private final boolean nameIsKey;
    @Nullable private final String description;
    private final boolean descriptionIsKey;
    /**
     * When set through the builder, at most one of iconItem and iconTexture is non-null, because
     * each icon setter clears the other; iconMeta is written only together with iconItem.
     */
    @Nullable private final String iconItem;
    private final int iconMeta;
    @Nullable private final String iconTexture;
    private final boolean showCount;
    private final boolean showAmount;
    private final boolean showTime;
    private final int decimals;
    private final int priority;
    private final boolean markOnSource;
    private final boolean markOnTarget;
    /**
     * Source-marker flag; it backs both harmful() and markHarmfulOnSource().
     */
    private final boolean harmful;
    private final boolean harmfulOnTarget;
    @Nullable private final Particles particles;

    /**
     * Copies every builder field; Particles is kept by reference, and a builder used again
     * afterwards does not affect this instance's other fields.
     */
    private Presentation(Builder b) {
        this.hidden = b.hidden;
        this.name = b.name;
        this.nameIsKey = b.nameIsKey;
        this.description = b.description;
        this.descriptionIsKey = b.descriptionIsKey;
        this.iconItem = b.iconItem;
        this.iconMeta = b.iconMeta;
        this.iconTexture = b.iconTexture;
        this.showCount = b.showCount;
        this.showAmount = b.showAmount;
        this.showTime = b.showTime;
        this.decimals = b.decimals;
        this.priority = b.priority;
        this.markOnSource = b.markOnSource;
        this.markOnTarget = b.markOnTarget;
        this.harmful = b.harmful;
        this.harmfulOnTarget = b.harmfulOnTarget;
        this.particles = b.particles;
    }

    /** Starts building display settings. */
    public static Builder builder() {
        return new Builder();
    }

    /** Whether the HUD omits this definition. */
    public boolean hidden() {
        return hidden;
    }

    @Nullable
    public String name() {
        return name;
    }

    /** Whether {@link #name()} is a language key. */
    public boolean nameIsKey() {
        return nameIsKey;
    }

    @Nullable
    public String description() {
        return description;
    }

    public boolean descriptionIsKey() {
        return descriptionIsKey;
    }

    @Nullable
    public String iconItem() {
        return iconItem;
    }

    public int iconMeta() {
        return iconMeta;
    }

    @Nullable
    public String iconTexture() {
        return iconTexture;
    }

    public boolean showCount() {
        return showCount;
    }

    /** Whether the HUD shows a pool's current amount. */
    public boolean showAmount() {
        return showAmount;
    }

    /** Whether the HUD shows a status's remaining duration. */
    public boolean showTime() {
        return showTime;
    }

    /** Decimal places shown for amounts. */
    public int decimals() {
        return decimals;
    }

    /** HUD ordering priority. */
    public int priority() {
        return priority;
    }

    /** Whether the source is marked on the HUD. */
    public boolean markOnSource() {
        return markOnSource;
    }

    /** Whether the target is marked on the HUD. */
    public boolean markOnTarget() {
        return markOnTarget;
    }

    /** Whether the source marker is harmful. */
    public boolean harmful() {
        return harmful;
    }

    /** Same as {@link #harmful()}. */
    public boolean markHarmfulOnSource() {
        return harmful;
    }

    /** Whether the target marker is harmful. */
    public boolean markHarmfulOnTarget() {
        return harmfulOnTarget;
    }

    @Nullable
    public Particles particles() {
        return particles;
    }

    /** Builder for {@link Presentation}. */
    public static final class Builder {
        private boolean hidden;
        @Nullable private String name;
        private boolean nameIsKey;
        @Nullable private String description;
        private boolean descriptionIsKey;
        @Nullable private String iconItem;
        private int iconMeta;
        @Nullable private String iconTexture;
        /**
         * Defaults: count, amount and time are shown, the source is marked but the target is not,
         * and the target marker is harmful while the source marker is not; DEFAULT carries exactly
         * these values.
         */
        private boolean showCount = true;
        private boolean showAmount = true;
        private boolean showTime = true;
        private int decimals;
        private int priority;
        private boolean markOnSource = true;
        private boolean markOnTarget;
        private boolean harmful;
        private boolean harmfulOnTarget = true;
        @Nullable private Particles particles;

        private Builder() {
        }

        /**
         * No setter clears the flag once it is set on this builder.
         */
        public Builder hidden() {
            this.hidden = true;
            return this;
        }

        /** Literal display name. */
        public Builder name(String text) {
            this.name = text;
            this.nameIsKey = false;
            return this;
        }

        /**
         * Shares the name field with name(String), so the later of the two calls wins; the same
         * holds for description and descriptionKey.
         */
        public Builder nameKey(String key) {
            this.name = key;
            this.nameIsKey = true;
            return this;
        }

        /** Literal description. */
        public Builder description(String text) {
            this.description = text;
            this.descriptionIsKey = false;
            return this;
        }

        public Builder descriptionKey(String key) {
            this.description = key;
            this.descriptionIsKey = true;
            return this;
        }

        /**
         * Choosing an item icon drops any texture icon set earlier.
         */
        public Builder iconItem(String itemId, int meta) {
            this.iconItem = itemId;
            this.iconMeta = meta;
            this.iconTexture = null;
            return this;
        }

        /**
         * Clears the item id but keeps the last iconMeta value, which then has no item to
         * accompany.
         */
        public Builder iconTexture(String resourceLocation) {
            this.iconTexture = resourceLocation;
            this.iconItem = null;
            return this;
        }

        public Builder showCount(boolean show) {
            this.showCount = show;
            return this;
        }

        public Builder showAmount(boolean show) {
            this.showAmount = show;
            return this;
        }

        public Builder showTime(boolean show) {
            this.showTime = show;
            return this;
        }

        public Builder decimals(int decimals) {
            this.decimals = decimals;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Replaces both marker flags at once; markHud(false, false) marks neither side.
         */
        public Builder markHud(boolean onSource, boolean onTarget) {
            this.markOnSource = onSource;
            this.markOnTarget = onTarget;
            return this;
        }

        /** Marks both source and target as harmful. */
        public Builder harmful() {
            // Unlike markHarmful, this can only turn the flags on.
            this.harmful = true;
            this.harmfulOnTarget = true;
            return this;
        }

        /** Sets whether the source and the target markers are harmful. */
        public Builder markHarmful(boolean onSource, boolean onTarget) {
            this.harmful = onSource;
            this.harmfulOnTarget = onTarget;
            return this;
        }

        public Builder particles(Particles particles) {
            this.particles = particles;
            return this;
        }

        /**
         * Each call creates a new Presentation from the current settings, so one builder can
         * produce several variants.
         */
        public Presentation build() {
            return new Presentation(this);
        }
    }
}
