package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** What death does to a cooldown. */
public enum DeathRule {

  /** The cooldown is cleared on death. */
  CLEAR("clear"),

  /** The cooldown is kept through death. */
  KEEP("keep");

  private final String text;

  DeathRule(String text) {
    this.text = text;
  }

  /** The rule's text form. */
  public String text() {
    return text;
  }

  /** The death rule a text form names, or {@code null} when none does. */
  @Nullable
  public static DeathRule fromText(@Nullable String text) {
    for (DeathRule rule : values()) {
      // Exact, case-sensitive match. Null or unknown text returns null instead of throwing, so
      // callers must check the result.
      if (rule.text.equals(text)) {
        return rule;
      }
    }
    return null;
  }
}
