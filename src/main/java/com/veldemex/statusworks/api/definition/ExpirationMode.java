package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** How entries expire. */
public enum ExpirationMode {
  SHARED("shared"),

  GRADUAL("gradual"),

  INDEPENDENT("independent"),

  NONE("none");

  private final String text;

  ExpirationMode(String text) {
    this.text = text;
  }

  /** The mode's text form. */
  public String text() {
    return text;
  }

  /** The expiration mode a text form names, or {@code null} when none does. */
  @Nullable
  public static ExpirationMode fromText(@Nullable String text) {
    for (ExpirationMode mode : values()) {
      // Exact, case-sensitive match. Null or unknown text returns null, so callers must handle the
      // missing mode.
      if (mode.text.equals(text)) {
        return mode;
      }
    }
    return null;
  }
}
