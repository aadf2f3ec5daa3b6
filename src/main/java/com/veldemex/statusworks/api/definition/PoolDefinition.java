/*
 * Describes an immutable resource pool type, assembled through a nested Builder whose setters each
 * store one setting and return the same builder for chaining. Rule choices such as start,
 * progression, direction and death rule are kept as text in the builder, so modded rules can be
 * named by string. The private constructor resolves each text once through its enum's fromText and
 * keeps the raw text next to the result. The built definition copies the contribution list, so
 * later builder changes do not reach it, while callbacks and the presentation are held by
 * reference.
 */
package com.veldemex.statusworks.api.definition;

import com.veldemex.statusworks.api.callback.PoolAmountCallback;
import com.veldemex.statusworks.api.callback.PoolEmptyCallback;
import com.veldemex.statusworks.api.callback.PoolFullCallback;
import com.veldemex.statusworks.api.callback.PoolRemovedCallback;
import com.veldemex.statusworks.api.callback.PoolTargetCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/** A resource pool type. Built with {@link #builder(String)}. */
public final class PoolDefinition {

    /** {@link #lifetime} value: no lifetime. */
    public static final int NO_LIFETIME = -1;

    /** Default {@link #cutoff} value. */
    public static final double DEFAULT_CUTOFF = -1D;

    /** Default {@link #updateStep()}, as a percentage of {@link #capacity()}. */
    public static final double DEFAULT_UPDATE_STEP = 1D;

    /**
     * Identifier passed to builder(String), stored exactly as given.
     */
    private final String id;
    private final double capacity;
    /**
     * Always the result of PoolStart.fromText(startText), so start and startText agree for the
     * lifetime of the instance.
     */
    @Nullable private final PoolStart start;
    private final String startText;
    private final double startAmount;
    private final int lifetime;
    @Nullable private final Progression progression;
    private final String progressionText;
    @Nullable private final Direction direction;
    private final String directionText;
    /**
     * Read together with progression and direction: an amount per second for FIXED, a percentage
     * per second for the two percent rules; toTarget leaves it untouched.
     */
    private final double rate;
    /**
     * target and targetDuration are written only by the builder's toTarget; the other progression
     * setters leave them at their last values, zero by default.
     */
    private final double target;
    private final int targetDuration;
    private final double cutoff;
    @Nullable private final DeathRule deathRule;
    private final String deathRuleText;
    @Nullable private final PoolAmountCallback onAmountChanged;
    @Nullable private final PoolEmptyCallback onEmpty;
    @Nullable private final PoolFullCallback onFull;
    @Nullable private final PoolTargetCallback onTargetReached;
    @Nullable private final PoolRemovedCallback onRemoved;
    /**
     * Unmodifiable snapshot taken at build time.
     */
    private final List<Contribution> contributions;
    private final Presentation presentation;
    private final double updateStep;

    /**
     * Reads each builder field once and derives the enum fields here, so a builder change made
     * after build() never reaches this instance.
     */
    private PoolDefinition(Builder builder) {
        this.id = builder.id;
        this.capacity = builder.capacity;
        this.startText = builder.startText;
        // PoolStart.fromText scans the constants for an exact, case-sensitive text match, so null
        // or unknown text, such as a modded rule, gives a null start while startText keeps the raw
        // value.
        this.start = PoolStart.fromText(builder.startText);
        this.startAmount = builder.startAmount;
        this.lifetime = builder.lifetime;
        this.progressionText = builder.progressionText;
        // Same lookup as for the start rule; for example "Fixed" with a capital letter does not
        // equal FIXED's text "fixed" and resolves to null.
        this.progression = Progression.fromText(builder.progressionText);
        this.directionText = builder.directionText;
        this.direction = Direction.fromText(builder.directionText);
        this.rate = builder.rate;
        this.target = builder.target;
        this.targetDuration = builder.targetDuration;
        this.cutoff = builder.cutoff;
        this.deathRuleText = builder.deathRuleText;
        this.deathRule = DeathRule.fromText(builder.deathRuleText);
        this.onAmountChanged = builder.onAmountChanged;
        this.onEmpty = builder.onEmpty;
        this.onFull = builder.onFull;
        this.onTargetReached = builder.onTargetReached;
        this.onRemoved = builder.onRemoved;
        // The builder's list is copied before wrapping, so contribute calls on the same builder
        // after build() do not change this definition, and each build() gets its own snapshot.
        this.contributions = Collections.unmodifiableList(new ArrayList<>(builder.contributions));
        this.presentation = builder.presentation;
        this.updateStep = builder.updateStep;
    }

    /** Starts building a pool definition. */
    public static Builder builder(String id) {
        return new Builder(id);
    }

    public String id() {
        return id;
    }

    public double capacity() {
        return capacity;
    }

    /** The known start rule, or {@code null} if the start text is not a known rule. */
    @Nullable
    public PoolStart start() {
        return start;
    }

    /** The raw start-rule text, including modded rules. */
    public String startText() {
        return startText;
    }

    public double startAmount() {
        return startAmount;
    }

    /** Lifetime in ticks, or {@link #NO_LIFETIME}. */
    public int lifetime() {
        return lifetime;
    }

    /** The known progression rule, or {@code null} if the progression text is not a known rule. */
    @Nullable
    public Progression progression() {
        return progression;
    }

    /** The raw progression-rule text, including modded rules. */
    public String progressionText() {
        return progressionText;
    }

    /** The known direction, or {@code null} if the direction text is not a known direction. */
    @Nullable
    public Direction direction() {
        return direction;
    }

    /** The raw direction text, including modded directions. */
    public String directionText() {
        return directionText;
    }

    public double rate() {
        return rate;
    }

    public double target() {
        return target;
    }

    public int targetDuration() {
        return targetDuration;
    }

    public double cutoff() {
        return cutoff;
    }

    /** The known death rule, or {@code null} if the death-rule text is not a known rule. */
    @Nullable
    public DeathRule deathRule() {
        return deathRule;
    }

    /** The raw death-rule text, including modded rules. */
    public String deathRuleText() {
        return deathRuleText;
    }

    @Nullable
    public PoolAmountCallback onAmountChanged() {
        return onAmountChanged;
    }

    @Nullable
    public PoolEmptyCallback onEmpty() {
        return onEmpty;
    }

    @Nullable
    public PoolFullCallback onFull() {
        return onFull;
    }

    @Nullable
    public PoolTargetCallback onTargetReached() {
        return onTargetReached;
    }

    @Nullable
    public PoolRemovedCallback onRemoved() {
        return onRemoved;
    }

    public Presentation presentation() {
        return presentation;
    }

    /**
     * The same unmodifiable list is returned on every call; add, remove or set on it throws
     * UnsupportedOperationException.
     */
    public List<Contribution> contributions() {
        return contributions;
    }

    /**
     * The update step, as a percentage of {@link #capacity()}. Defaults to
     * {@link #DEFAULT_UPDATE_STEP}.
     */
    public double updateStep() {
        return updateStep;
    }

    /** Builder for {@link PoolDefinition}. */
    public static final class Builder {
        private final String id;
        /**
         * Defaults: capacity 1, empty start, no lifetime, no progression with the fill direction,
         * cutoff -1, clear death rule, a 1 percent update step and the shared default
         * presentation; rate, target, targetDuration and startAmount start at zero.
         */
        private double capacity = 1;
        private String startText = PoolStart.EMPTY.text();
        private double startAmount;
        private int lifetime = NO_LIFETIME;
        private String progressionText = Progression.NONE.text();
        private String directionText = Direction.FILL.text();
        private double rate;
        private double target;
        private int targetDuration;
        private double cutoff = DEFAULT_CUTOFF;
        private String deathRuleText = DeathRule.CLEAR.text();
        private PoolAmountCallback onAmountChanged;
        private PoolEmptyCallback onEmpty;
        private PoolFullCallback onFull;
        private PoolTargetCallback onTargetReached;
        private PoolRemovedCallback onRemoved;
        /**
         * Accumulates contributions in call order; duplicates are kept.
         */
        private final List<Contribution> contributions = new ArrayList<>();
        private Presentation presentation = Presentation.DEFAULT;
        private double updateStep = DEFAULT_UPDATE_STEP;

        private Builder(String id) {
            this.id = id;
        }

        public Builder capacity(double capacity) {
            this.capacity = capacity;
            return this;
        }

        /**
         * Stores the rule's text rather than the constant and leaves startAmount as it was.
         */
        public Builder start(PoolStart start) {
            this.startText = start.text();
            return this;
        }

        /** Custom start-rule text for modded rules. */
        public Builder start(String text) {
            this.startText = text;
            return this;
        }

        /**
         * Also switches the start rule to AMOUNT. A later start(...) call overwrites the rule but
         * keeps this amount, whereas start(...) followed by startAmount(...) ends with AMOUNT.
         */
        public Builder startAmount(double amount) {
            this.startText = PoolStart.AMOUNT.text();
            this.startAmount = amount;
            return this;
        }

        public Builder lifetime(int ticks) {
            this.lifetime = ticks;
            return this;
        }

        /**
         * Example: fixed(Direction.FILL, 2) stores the fixed progression text, FILL's direction
         * text and rate 2, replacing any earlier progression, direction and rate.
         */
        public Builder fixed(Direction direction, double amountPerSecond) {
            return rule(Progression.FIXED, direction, amountPerSecond);
        }

        public Builder percentOfCapacity(Direction direction, double percentPerSecond) {
            return rule(Progression.PERCENT_OF_CAPACITY, direction, percentPerSecond);
        }

        public Builder percentOfCurrent(Direction direction, double percentPerSecond) {
            return rule(Progression.PERCENT_OF_CURRENT, direction, percentPerSecond);
        }

        /**
         * Changes only the progression text, target and tick count; the direction text and rate
         * keep their previous values, FILL's text and zero by default.
         */
        public Builder toTarget(double target, int ticks) {
            this.progressionText = Progression.TO_TARGET.text();
            this.target = target;
            this.targetDuration = ticks;
            return this;
        }

        /** Custom progression text and direction text for modded rules and directions. */
        public Builder progression(String rule, String direction, double rate) {
            this.progressionText = rule;
            this.directionText = direction;
            this.rate = rate;
            return this;
        }

        /**
         * Shared body of fixed, percentOfCapacity and percentOfCurrent, writing the same three
         * fields as progression(String, String, double) but from enum texts.
         */
        private Builder rule(Progression rule, Direction direction, double rate) {
            this.progressionText = rule.text();
            this.directionText = direction.text();
            this.rate = rate;
            return this;
        }

        /** Sets the cutoff amount; defaults to {@link #DEFAULT_CUTOFF}. */
        public Builder cutoff(double amount) {
            this.cutoff = amount;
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

        public Builder onAmountChanged(PoolAmountCallback callback) {
            this.onAmountChanged = callback;
            return this;
        }

        public Builder onEmpty(PoolEmptyCallback callback) {
            this.onEmpty = callback;
            return this;
        }

        public Builder onFull(PoolFullCallback callback) {
            this.onFull = callback;
            return this;
        }

        public Builder onTargetReached(PoolTargetCallback callback) {
            this.onTargetReached = callback;
            return this;
        }

        public Builder onRemoved(PoolRemovedCallback callback) {
            this.onRemoved = callback;
            return this;
        }

        public Builder contribute(Contribution contribution) {
            this.contributions.add(contribution);
            return this;
        }

        /**
         * Example: with capacity 200 and a step of 0.5, one step equals 200 × 0.5 / 100 = 1 unit
         * of amount.
         */
        public Builder updateStep(double percentOfCapacity) {
            this.updateStep = percentOfCapacity;
            return this;
        }

        public Builder presentation(Presentation presentation) {
            this.presentation = presentation;
            return this;
        }

        /**
         * May be called repeatedly; each call yields a separate definition reflecting the
         * builder's state at that moment.
         */
        public PoolDefinition build() {
            return new PoolDefinition(this);
        }
    }
}
