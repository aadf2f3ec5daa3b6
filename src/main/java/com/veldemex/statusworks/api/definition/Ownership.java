/*
 * Pairs each ownership choice with a fixed text form and resolves text back to its constant,
 * returning null when no constant's text matches.
 */
package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** Whether something is shared or kept per source. */
public enum Ownership {
  SHARED("shared"),

  PER_SOURCE("per_source");

  private final String text;

  Ownership(String text) {
    this.text = text;
  }

  public String text() {
    return text;
  }

  @Nullable
  public static Ownership fromText(@Nullable String text) {
    for (Ownership ownership : values()) {
      if (ownership.text.equals(text)) {
        return ownership;
      }
    }
    // A null text also ends here, since equals with null is always false.
    return null;
  }
}
