package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** A particle emission, built through {@link #builder}. */
public final class Particles {

  /** No explicit color. */
  public static final int NO_COLOR = -1;

  private final String type;
  private final int color;
  private final double perSecond;
  @Nullable private final ParticleAudience audience;
  /**
   * Null when the audience was given as an enum value or was never set.
   */
  @Nullable private final String audienceText;
  private final boolean longDistance;

  private Particles(Builder builder) {
    this.type = builder.type;
    this.color = builder.color;
    this.perSecond = builder.perSecond;
    this.audience = builder.audience;
    this.audienceText = builder.audienceText;
    this.longDistance = builder.longDistance;
  }

  public static Builder builder(String type) {
    return new Builder(type);
  }

  /** The particle type id. */
  public String type() {
    return type;
  }

  /** {@link #NO_COLOR} or an {@code 0xRRGGBB} color. */
  public int color() {
    return color;
  }

  public double perSecond() {
    return perSecond;
  }

  /** The audience, when it is one this API knows. */
  @Nullable
  public ParticleAudience audience() {
    return audience;
  }

  /** The audience exactly as it was named by text, or {@code null} when it was given as a value. */
  @Nullable
  public String audienceText() {
    return audienceText;
  }

  /** Whether the particles are shown at long distance. */
  public boolean longDistance() {
    return longDistance;
  }

  /** Builds {@link Particles}. */
  public static final class Builder {

    private final String type;
    private int color = NO_COLOR;
    /**
     * Defaults are NO_COLOR, 4 particles per second, an unset (null) audience and no long
     * distance.
     */
    private double perSecond = 4.0;
    private ParticleAudience audience;
    private String audienceText;
    private boolean longDistance;

    private Builder(String type) {
      this.type = type;
    }

    /** An explicit {@code 0xRRGGBB} color. */
    public Builder color(int rgb) {
      // No check is made, so passing -1 (or 0xFFFFFFFF) is the same as NO_COLOR.
      this.color = rgb;
      return this;
    }

    /** An explicit color given as its channels. */
    public Builder color(int red, int green, int blue) {
      // Each channel is masked to 0..255, so out-of-range values wrap: red 300 becomes 44. For
      // example, (255, 128, 0) gives 0xFF8000.
      this.color = ((red & 255) << 16) | ((green & 255) << 8) | (blue & 255);
      return this;
    }

    public Builder perSecond(double rate) {
      this.perSecond = rate;
      return this;
    }

    public Builder audience(ParticleAudience audience) {
      this.audience = audience;
      // Clearing the text makes a null audienceText mean the audience was given as a value.
      this.audienceText = null;
      return this;
    }

    /** The audience by its text form. */
    public Builder audience(String audience) {
      this.audienceText = audience;
      // Unknown text keeps audienceText but leaves audience null.
      this.audience = ParticleAudience.fromText(audience);
      return this;
    }

    /** The particles are shown at long distance. */
    public Builder longDistance() {
      this.longDistance = true;
      return this;
    }

    public Particles build() {
      return new Particles(this);
    }
  }
}
