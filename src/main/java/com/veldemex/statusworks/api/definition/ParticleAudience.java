package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** Who particles are shown to. */
public enum ParticleAudience {

  /** Everyone nearby. */
  NEARBY("nearby"),

  /** Only the source. */
  SOURCE("source"),

  /** Only the target. */
  TARGET("target"),

  /** Both source and target. */
  BOTH("both");

  private final String text;

  ParticleAudience(String text) {
    this.text = text;
  }

  /** The audience's text form. */
  public String text() {
    return text;
  }

  /** The audience a text form names, or {@code null} when none does. */
  @Nullable
  public static ParticleAudience fromText(@Nullable String text) {
    for (ParticleAudience audience : values()) {
      // The texts "source" and "target" match MarkSide's, but the two enums are separate types.
      // Null or unknown text returns null.
      if (audience.text.equals(text)) {
        return audience;
      }
    }
    return null;
  }
}
