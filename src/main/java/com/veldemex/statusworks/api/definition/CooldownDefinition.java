package com.veldemex.statusworks.api.definition;

import com.veldemex.statusworks.api.callback.CooldownEndedCallback;

import javax.annotation.Nullable;

/** A cooldown definition, built through {@link #builder}. */
public final class CooldownDefinition {

  private final String id;
  private final int defaultDuration;
  @Nullable private final DeathRule deathRule;
  private final String deathRuleText;
  @Nullable private final CooldownEndedCallback onEnded;
  private final Presentation presentation;
  /**
   * Only a count is kept; the builder drops the contributions themselves.
   */
  private final int contributionCount;

  private CooldownDefinition(Builder builder) {
    this.id = builder.id;
    this.defaultDuration = builder.defaultDuration;
    this.deathRuleText = builder.deathRuleText;
    // This is null when the text names no known rule, for example a mistyped string given to
    // deathRule(String). deathRuleText() still returns that text.
    this.deathRule = DeathRule.fromText(builder.deathRuleText);
    this.onEnded = builder.onEnded;
    this.presentation = builder.presentation;
    this.contributionCount = builder.contributionCount;
  }

  /** The number of contributions given to the builder. */
  public int contributionCount() {
    return contributionCount;
  }

  public static Builder builder(String id) {
    return new Builder(id);
  }

  public String id() {
    return id;
  }

  public int defaultDuration() {
    return defaultDuration;
  }

  /** The death rule, when it is one this API knows. */
  @Nullable
  public DeathRule deathRule() {
    return deathRule;
  }

  /** The death rule exactly as it was named — {@link #deathRule()} is this, resolved. */
  public String deathRuleText() {
    return deathRuleText;
  }

  public Presentation presentation() {
    return presentation;
  }

  @Nullable
  public CooldownEndedCallback onEnded() {
    return onEnded;
  }

  /** Builds {@link CooldownDefinition}s. */
  public static final class Builder {

    private final String id;
    /**
     * Defaults are 200 ticks and keep on death, so an unset rule resolves to KEEP.
     */
    private int defaultDuration = 200;
    private String deathRuleText = DeathRule.KEEP.text();
    /**
     * This stays null unless set, and onEnded() then returns null.
     */
    private CooldownEndedCallback onEnded;
    private Presentation presentation = Presentation.DEFAULT;
    private int contributionCount;

    private Builder(String id) {
      this.id = id;
    }

    /** Default duration in ticks. */
    public Builder defaultDuration(int ticks) {
      this.defaultDuration = ticks;
      return this;
    }

    /** What death does to the cooldown. */
    public Builder deathRule(DeathRule deathRule) {
      this.deathRuleText = deathRule.text();
      return this;
    }

    /** The death rule by its text form. */
    public Builder deathRule(String deathRule) {
      this.deathRuleText = deathRule;
      return this;
    }

    /** What runs once the cooldown has ended. */
    public Builder onEnded(CooldownEndedCallback callback) {
      this.onEnded = callback;
      return this;
    }

    public Builder presentation(Presentation presentation) {
      this.presentation = presentation;
      return this;
    }

    /** Counts a contribution; the contribution itself is not kept. */
    public Builder contribute(Contribution contribution) {
      // The contribution is never inspected, so a null argument still counts.
      contributionCount++;
      return this;
    }

    public CooldownDefinition build() {
      // Fields are read at build time, so later builder calls do not change definitions that were
      // already built.
      return new CooldownDefinition(this);
    }
  }
}
