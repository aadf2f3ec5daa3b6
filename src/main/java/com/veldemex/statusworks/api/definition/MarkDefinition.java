package com.veldemex.statusworks.api.definition;

import com.veldemex.statusworks.api.callback.MarkActiveCallback;
import com.veldemex.statusworks.api.callback.MarkAppliedCallback;
import com.veldemex.statusworks.api.callback.MarkInactiveCallback;
import com.veldemex.statusworks.api.callback.MarkIntervalCallback;
import com.veldemex.statusworks.api.callback.MarkRemovedCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/** A mark definition, built through {@link #builder}. */
public final class MarkDefinition {

  /** Target limit meaning no limit. */
  public static final int UNLIMITED = -1;

  /**
   * These sentinels share UNLIMITED's value of -1 but apply to other fields: NO_DURATION to
   * defaultDuration and NO_MAXIMUM to maximumRemaining.
   */
  public static final int NO_DURATION = -1;
  public static final int NO_MAXIMUM = -1;

  private final String id;
  private final int targetLimit;
  @Nullable private final Overflow overflow;
  private final String overflowText;
  @Nullable private final RefreshRule refresh;
  private final String refreshText;
  private final int maximumRemaining;
  private final int defaultDuration;
  private final boolean keepOnSourceDeath;
  private final boolean keepOnTargetDeath;
  private final double maximumDistance;
  private final int maximumInactive;
  private final int interval;
  @Nullable private final MarkIntervalCallback onInterval;
  @Nullable private final MarkAppliedCallback onApplied;
  @Nullable private final MarkInactiveCallback onInactive;
  @Nullable private final MarkActiveCallback onActive;
  @Nullable private final MarkRemovedCallback onRemoved;
  private final List<Contribution> sourceContributions;
  private final List<Contribution> targetContributions;
  private final List<String> unknownSides;
  private final Presentation presentation;

  private MarkDefinition(Builder builder) {
    this.id = builder.id;
    this.targetLimit = builder.targetLimit;
    this.overflowText = builder.overflowText;
    // This is null when overflowText names no known rule; the text is kept as given.
    this.overflow = Overflow.fromText(builder.overflowText);
    this.refreshText = builder.refreshText;
    // This is null when refreshText names no known rule; the text is kept as given.
    this.refresh = RefreshRule.fromText(builder.refreshText);
    this.maximumRemaining = builder.maximumRemaining;
    this.defaultDuration = builder.defaultDuration;
    this.keepOnSourceDeath = builder.keepOnSourceDeath;
    this.keepOnTargetDeath = builder.keepOnTargetDeath;
    this.maximumDistance = builder.maximumDistance;
    this.maximumInactive = builder.maximumInactive;
    this.interval = builder.interval;
    this.onInterval = builder.onInterval;
    this.onApplied = builder.onApplied;
    this.onInactive = builder.onInactive;
    this.onActive = builder.onActive;
    this.onRemoved = builder.onRemoved;
    // The lists are copied at build time, so later builder calls leave this definition unchanged,
    // and the getters hand out unmodifiable views.
    this.sourceContributions = Collections.unmodifiableList(new ArrayList<>(builder.sourceContributions));
    this.targetContributions = Collections.unmodifiableList(new ArrayList<>(builder.targetContributions));
    this.unknownSides = Collections.unmodifiableList(new ArrayList<>(builder.unknownSides));
    this.presentation = builder.presentation;
  }

  public static Builder builder(String id) {
    return new Builder(id);
  }

  public String id() {
    return id;
  }

  public int targetLimit() {
    return targetLimit;
  }

  /** The overflow rule, when it is one this API knows. */
  @Nullable
  public Overflow overflow() {
    return overflow;
  }

  /** The overflow rule exactly as it was named — {@link #overflow()} is this, resolved. */
  public String overflowText() {
    return overflowText;
  }

  /** The refresh rule, when it is one this API knows. */
  @Nullable
  public RefreshRule refresh() {
    return refresh;
  }

  /** The refresh rule exactly as it was named — {@link #refresh()} is this, resolved. */
  public String refreshText() {
    return refreshText;
  }

  public int maximumRemaining() {
    return maximumRemaining;
  }

  public int defaultDuration() {
    return defaultDuration;
  }

  public boolean keepOnSourceDeath() {
    return keepOnSourceDeath;
  }

  public boolean keepOnTargetDeath() {
    return keepOnTargetDeath;
  }

  public double maximumDistance() {
    return maximumDistance;
  }

  public int maximumInactive() {
    return maximumInactive;
  }

  public int interval() {
    return interval;
  }

  @Nullable
  public MarkIntervalCallback onInterval() {
    return onInterval;
  }

  @Nullable
  public MarkAppliedCallback onApplied() {
    return onApplied;
  }

  @Nullable
  public MarkInactiveCallback onInactive() {
    return onInactive;
  }

  @Nullable
  public MarkActiveCallback onActive() {
    return onActive;
  }

  @Nullable
  public MarkRemovedCallback onRemoved() {
    return onRemoved;
  }

  public List<Contribution> sourceContributions() {
    return sourceContributions;
  }

  public List<Contribution> targetContributions() {
    return targetContributions;
  }

  public Presentation presentation() {
    return presentation;
  }

  /** Side names given to the builder that this API does not know. */
  public List<String> unknownSides() {
    return unknownSides;
  }

  /** The contributions registered for a side. */
  public List<Contribution> contributions(MarkSide side) {
    // Any side other than SOURCE, including null, gets the target list.
    return side == MarkSide.SOURCE ? sourceContributions : targetContributions;
  }

  /** Builds {@link MarkDefinition}s. */
  public static final class Builder {

    private final String id;
    /**
     * Defaults are one target, replace the oldest, reset on refresh, no remaining maximum and 200
     * ticks.
     */
    private int targetLimit = 1;
    private String overflowText = Overflow.REPLACE_OLDEST.text();
    private String refreshText = RefreshRule.RESET.text();
    private int maximumRemaining = NO_MAXIMUM;
    private int defaultDuration = 200;
    private boolean keepOnSourceDeath;
    private boolean keepOnTargetDeath;
    /**
     * Distance, inactivity and interval default to zero, and both keep-on-death flags default to
     * false.
     */
    private double maximumDistance;
    private int maximumInactive;
    private int interval;
    private MarkIntervalCallback onInterval;
    private MarkAppliedCallback onApplied;
    private MarkInactiveCallback onInactive;
    private MarkActiveCallback onActive;
    private MarkRemovedCallback onRemoved;
    private final List<Contribution> sourceContributions = new ArrayList<>();
    private final List<Contribution> targetContributions = new ArrayList<>();
    private final List<String> unknownSides = new ArrayList<>();
    private Presentation presentation = Presentation.DEFAULT;

    private Builder(String id) {
      this.id = id;
    }

    /** How many targets may be marked at once, or {@link #unlimitedTargets()}. */
    public Builder targetLimit(int targets) {
      // No range check is made here. UNLIMITED (-1) means no limit, and any other value is stored
      // as given.
      this.targetLimit = targets;
      return this;
    }

    public Builder unlimitedTargets() {
      this.targetLimit = UNLIMITED;
      return this;
    }

    /** What happens to new marks at the limit. */
    public Builder overflow(Overflow overflow) {
      this.overflowText = overflow.text();
      return this;
    }

    /** The overflow rule by its text form. */
    public Builder overflow(String overflow) {
      this.overflowText = overflow;
      return this;
    }

    /** What re-applying a mark does. */
    public Builder refresh(RefreshRule refresh) {
      this.refreshText = refresh.text();
      return this;
    }

    /** The refresh rule by its text form. */
    public Builder refresh(String refresh) {
      this.refreshText = refresh;
      return this;
    }

    /** Maximum remaining duration in ticks, or {@link MarkDefinition#NO_MAXIMUM}. */
    public Builder maximumRemaining(int ticks) {
      this.maximumRemaining = ticks;
      return this;
    }

    /** Default duration in ticks, or {@link MarkDefinition#NO_DURATION}. */
    public Builder defaultDuration(int ticks) {
      this.defaultDuration = ticks;
      return this;
    }

    /** Marks applied by this definition have no duration. */
    public Builder noDuration() {
      this.defaultDuration = NO_DURATION;
      return this;
    }

    /** Whether the mark is kept when its source dies. */
    public Builder keepOnSourceDeath(boolean keep) {
      this.keepOnSourceDeath = keep;
      return this;
    }

    /** Whether the mark is kept when its target dies. */
    public Builder keepOnTargetDeath(boolean keep) {
      this.keepOnTargetDeath = keep;
      return this;
    }

    /** Maximum blocks between source and target. */
    public Builder maximumDistance(double blocks) {
      this.maximumDistance = blocks;
      return this;
    }

    /** Maximum ticks a mark may stay inactive. */
    public Builder maximumInactive(int ticks) {
      this.maximumInactive = ticks;
      return this;
    }

    /** Runs every {@code ticks} ticks while a mark lives. */
    public Builder onInterval(int ticks, MarkIntervalCallback callback) {
      // Interval and callback are set together, so interval stays 0 until this is called.
      this.interval = ticks;
      this.onInterval = callback;
      return this;
    }

    /** Runs when a mark is applied. */
    public Builder onApplied(MarkAppliedCallback callback) {
      this.onApplied = callback;
      return this;
    }

    /** Runs when a mark becomes inactive. */
    public Builder onInactive(MarkInactiveCallback callback) {
      this.onInactive = callback;
      return this;
    }

    /** Runs when a mark becomes active again. */
    public Builder onActive(MarkActiveCallback callback) {
      this.onActive = callback;
      return this;
    }

    /** Runs when a mark is removed. */
    public Builder onRemoved(MarkRemovedCallback callback) {
      this.onRemoved = callback;
      return this;
    }

    /** A contribution for a side named by its text form; unknown sides are recorded, not applied. */
    public Builder contribute(String side, Contribution contribution) {
      MarkSide known = MarkSide.fromText(side);
      if (known == null) {
        // String.valueOf records a null side as the text "null". The contribution is not applied
        // to either side.
        unknownSides.add(String.valueOf(side));
        return this;
      }
      // Known sides go through the MarkSide overload, so both overloads fill the same lists.
      return contribute(known, contribution);
    }

    /** A contribution the mark makes on a side. */
    public Builder contribute(MarkSide side, Contribution contribution) {
      (side == MarkSide.SOURCE ? sourceContributions : targetContributions).add(contribution);
      return this;
    }

    public Builder presentation(Presentation presentation) {
      this.presentation = presentation;
      return this;
    }

    public MarkDefinition build() {
      // The builder can be reused after this call, because the constructor copies its lists.
      return new MarkDefinition(this);
    }
  }
}
