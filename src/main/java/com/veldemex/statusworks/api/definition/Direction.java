package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** A fill or drain direction. */
public enum Direction {
  FILL("fill"),

  DRAIN("drain");

  private final String text;

  Direction(String text) {
    this.text = text;
  }

  /** The direction's text form. */
  public String text() {
    return text;
  }

  /** The direction a text form names, or {@code null} when none does. */
  @Nullable
  public static Direction fromText(@Nullable String text) {
    for (Direction direction : values()) {
      // Null or unknown text yields null, not an exception. Matching is exact and case-sensitive.
      if (direction.text.equals(text)) {
        return direction;
      }
    }
    return null;
  }
}
