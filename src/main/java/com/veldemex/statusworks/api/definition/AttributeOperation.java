package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** The attribute operations a contribution can perform. */
public enum AttributeOperation {
  ADD("add"),

  MULTIPLY_BASE("multiply_base"),

  MULTIPLY_TOTAL("multiply_total");

  private final String text;

  AttributeOperation(String text) {
    this.text = text;
  }

  /** The operation's text form. */
  public String text() {
    return text;
  }

  /** The operation a text form names, or {@code null} when none does. */
  @Nullable
  public static AttributeOperation fromText(@Nullable String text) {
    for (AttributeOperation operation : values()) {
      // The constant's text is compared with the argument, so null or unknown text returns null
      // rather than throwing. Matching is exact and case-sensitive.
      if (operation.text.equals(text)) {
        return operation;
      }
    }
    return null;
  }
}
