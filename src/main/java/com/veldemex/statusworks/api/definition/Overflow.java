package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** What happens to new marks once the target limit is reached. */
public enum Overflow {

  /** Replaces the oldest mark with the new one. */
  REPLACE_OLDEST("replace_oldest"),

  /** Rejects the new mark. */
  REJECT("reject");

  private final String text;

  Overflow(String text) {
    this.text = text;
  }

  /** The rule's text form. */
  public String text() {
    return text;
  }

  /** The overflow rule a text form names, or {@code null} when none does. */
  @Nullable
  public static Overflow fromText(@Nullable String text) {
    for (Overflow overflow : values()) {
      // Exact, case-sensitive match. Null or unknown text returns null, which leaves
      // MarkDefinition.overflow() null while its text is kept.
      if (overflow.text.equals(text)) {
        return overflow;
      }
    }
    return null;
  }
}
