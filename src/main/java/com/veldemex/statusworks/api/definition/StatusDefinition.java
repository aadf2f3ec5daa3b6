/*
 * Describes an immutable status type: stacking limit, default duration, expiration, refresh and
 * ownership rules, death rule, lifecycle and interval callbacks, contributions and HUD
 * presentation. Settings are gathered on a nested chainable Builder and copied into the definition
 * by build(). Rule choices are held as text so modded rules can be named by string, and the
 * constructor resolves each text once through its enum's fromText, keeping the raw text alongside
 * the resolved value. The contribution list is snapshotted at build time, while callbacks and the
 * presentation are kept by reference.
 */
package com.veldemex.statusworks.api.definition;

import com.veldemex.statusworks.api.callback.StatusAppliedCallback;
import com.veldemex.statusworks.api.callback.StatusIntervalCallback;
import com.veldemex.statusworks.api.callback.StatusQuantityCallback;
import com.veldemex.statusworks.api.callback.StatusRemovedCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/** A status type. Built with {@link #builder(String)}. */
public final class StatusDefinition {

    /** {@link #maximumRemaining} value: no maximum. */
    public static final int NO_MAXIMUM = -1;

    private final String id;
    /**
     * Taken as given from the builder, 1 by default.
     */
    private final int limit;
    private final int defaultDuration;
    @Nullable private final ExpirationMode expiration;
    private final String expirationText;
    /**
     * Always RefreshRule.fromText(refreshText), fixed in the constructor, so the two fields cannot
     * drift apart.
     */
    @Nullable private final RefreshRule refresh;
    private final String refreshText;
    private final int maximumRemaining;
    private final boolean refreshOnReject;
    @Nullable private final Ownership ownership;
    private final String ownershipText;
    @Nullable private final DeathRule deathRule;
    private final String deathRuleText;
    @Nullable private final StatusAppliedCallback onApplied;
    @Nullable private final StatusQuantityCallback onQuantityChanged;
    @Nullable private final StatusRemovedCallback onRemoved;
    /**
     * interval and onInterval are set together by the builder's onInterval; if that is never
     * called they stay at 0 and null.
     */
    private final int interval;
    @Nullable private final StatusIntervalCallback onInterval;
    private final List<Contribution> contributions;
    private final Presentation presentation;

    /**
     * Reads each builder field once and derives the enum fields here, so builder changes made
     * after build() never reach this instance.
     */
    private StatusDefinition(Builder builder) {
        this.id = builder.id;
        this.limit = builder.limit;
        this.defaultDuration = builder.defaultDuration;
        this.expirationText = builder.expirationText;
        this.expiration = ExpirationMode.fromText(builder.expirationText);
        this.refreshText = builder.refreshText;
        // RefreshRule.fromText needs an exact, case-sensitive match, so null or a modded text such
        // as "refresh_twice" gives a null refresh while refreshText keeps the raw string.
        this.refresh = RefreshRule.fromText(builder.refreshText);
        this.maximumRemaining = builder.maximumRemaining;
        this.refreshOnReject = builder.refreshOnReject;
        this.ownershipText = builder.ownershipText;
        this.ownership = Ownership.fromText(builder.ownershipText);
        this.deathRuleText = builder.deathRuleText;
        this.deathRule = DeathRule.fromText(builder.deathRuleText);
        this.onApplied = builder.onApplied;
        this.onQuantityChanged = builder.onQuantityChanged;
        this.onRemoved = builder.onRemoved;
        this.interval = builder.interval;
        this.onInterval = builder.onInterval;
        // The builder's list is copied before wrapping, so contribute calls made after build() do
        // not reach this definition.
        this.contributions = Collections.unmodifiableList(new ArrayList<>(builder.contributions));
        this.presentation = builder.presentation;
    }

    /** Starts building a status definition named {@code id}. */
    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String id() {
        return id;
    }

    public int limit() {
        return limit;
    }

    public int defaultDuration() {
        return defaultDuration;
    }

    /** Known timing model, or {@code null} if the expiration text is not a known mode. */
    @Nullable
    public ExpirationMode expiration() {
        return expiration;
    }

    /** Raw timing text, including modded rules. */
    public String expirationText() {
        return expirationText;
    }

    /** Known refresh behavior, or {@code null} if the refresh text is not a known rule. */
    @Nullable
    public RefreshRule refresh() {
        return refresh;
    }

    /** Raw refresh-rule text, including modded rules. */
    public String refreshText() {
        return refreshText;
    }

    /** Remaining-duration maximum in ticks, or {@link #NO_MAXIMUM}. */
    public int maximumRemaining() {
        return maximumRemaining;
    }

    public boolean refreshOnReject() {
        return refreshOnReject;
    }

    /** Known ownership rule, or {@code null} if the ownership text is not a known rule. */
    @Nullable
    public Ownership ownership() {
        return ownership;
    }

    /** Raw ownership-rule text, including modded rules. */
    public String ownershipText() {
        return ownershipText;
    }

    /** Known death rule, or {@code null} if the death-rule text is not a known rule. */
    @Nullable
    public DeathRule deathRule() {
        return deathRule;
    }

    /** Raw death-rule text, including modded death rules. */
    public String deathRuleText() {
        return deathRuleText;
    }

    @Nullable
    public StatusAppliedCallback onApplied() {
        return onApplied;
    }

    @Nullable
    public StatusQuantityCallback onQuantityChanged() {
        return onQuantityChanged;
    }

    @Nullable
    public StatusRemovedCallback onRemoved() {
        return onRemoved;
    }

    /** Ticks between interval callbacks. */
    public int interval() {
        return interval;
    }

    @Nullable
    public StatusIntervalCallback onInterval() {
        return onInterval;
    }

    public Presentation presentation() {
        return presentation;
    }

    public List<Contribution> contributions() {
        // The same unmodifiable list on every call; mutating it throws
        // UnsupportedOperationException.
        return contributions;
    }

    /** Builder for {@link StatusDefinition}. */
    public static final class Builder {
        private final String id;
        /**
         * Defaults: limit 1, 200 ticks, shared expiration, reset refresh, no maximum, refresh on
         * reject enabled, shared ownership, clear death rule, no callbacks, interval 0 and the
         * shared default presentation.
         */
        private int limit = 1;
        private int defaultDuration = 200;
        private String expirationText = ExpirationMode.SHARED.text();
        private String refreshText = RefreshRule.RESET.text();
        private int maximumRemaining = NO_MAXIMUM;
        private boolean refreshOnReject = true;
        private String ownershipText = Ownership.SHARED.text();
        private String deathRuleText = DeathRule.CLEAR.text();
        private StatusAppliedCallback onApplied;
        private StatusQuantityCallback onQuantityChanged;
        private StatusRemovedCallback onRemoved;
        private int interval;
        private StatusIntervalCallback onInterval;
        /**
         * Appended in call order; duplicates are kept.
         */
        private final List<Contribution> contributions = new ArrayList<>();
        private Presentation presentation = Presentation.DEFAULT;

        private Builder(String id) {
            this.id = id;
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder defaultDuration(int ticks) {
            this.defaultDuration = ticks;
            return this;
        }

        public Builder expiration(ExpirationMode mode) {
            this.expirationText = mode.text();
            return this;
        }

        /** Custom timing text for modded rules. */
        public Builder expiration(String text) {
            this.expirationText = text;
            return this;
        }

        /**
         * Example: refresh(RefreshRule.EXTEND) stores "extend", which the constructor resolves
         * back to EXTEND.
         */
        public Builder refresh(RefreshRule refresh) {
            this.refreshText = refresh.text();
            return this;
        }

        /** Custom refresh-rule text for modded rules. */
        public Builder refresh(String text) {
            this.refreshText = text;
            return this;
        }

        /** Sets the remaining-duration maximum in ticks. */
        public Builder maximumRemaining(int ticks) {
            this.maximumRemaining = ticks;
            return this;
        }

        public Builder refreshOnReject(boolean refreshOnReject) {
            this.refreshOnReject = refreshOnReject;
            return this;
        }

        public Builder ownership(Ownership ownership) {
            this.ownershipText = ownership.text();
            return this;
        }

        /** Custom ownership text for modded rules. */
        public Builder ownership(String text) {
            this.ownershipText = text;
            return this;
        }

        public Builder deathRule(DeathRule rule) {
            this.deathRuleText = rule.text();
            return this;
        }

        /** Custom death-rule text for modded rules. */
        public Builder deathRule(String text) {
            this.deathRuleText = text;
            return this;
        }

        public Builder onApplied(StatusAppliedCallback callback) {
            this.onApplied = callback;
            return this;
        }

        public Builder onQuantityChanged(StatusQuantityCallback callback) {
            this.onQuantityChanged = callback;
            return this;
        }

        public Builder onRemoved(StatusRemovedCallback callback) {
            this.onRemoved = callback;
            return this;
        }

        /**
         * Replaces the interval and callback together; onInterval(20, cb) stores 20 and cb, and a
         * later onInterval(40, other) replaces both.
         */
        public Builder onInterval(int ticks, StatusIntervalCallback callback) {
            this.interval = ticks;
            this.onInterval = callback;
            return this;
        }

        public Builder contribute(Contribution contribution) {
            this.contributions.add(contribution);
            return this;
        }

        public Builder presentation(Presentation presentation) {
            this.presentation = presentation;
            return this;
        }

        /**
         * Each call builds a separate definition from the builder's current state, so one builder
         * can yield several definitions.
         */
        public StatusDefinition build() {
            return new StatusDefinition(this);
        }
    }
}
