package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** Which end of a mark contributions attach to. */
public enum MarkSide {

  /** The mark's source. */
  SOURCE("source"),

  /** The mark's target. */
  TARGET("target");

  private final String text;

  MarkSide(String text) {
    this.text = text;
  }

  /** The side's text form. */
  public String text() {
    return text;
  }

  /** The side a text form names, or {@code null} when none does. */
  @Nullable
  public static MarkSide fromText(@Nullable String text) {
    for (MarkSide side : values()) {
      // Builder.contribute(String, ...) relies on this returning null for unknown or null text,
      // and then records that text as an unknown side.
      if (side.text.equals(text)) {
        return side;
      }
    }
    return null;
  }
}
