package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** What reapplying an existing status does to its remaining duration. */
public enum RefreshRule {

    RESET("reset"),

    EXTEND("extend"),

    PRESERVE("preserve");

    private final String text;

    RefreshRule(String text) {
        this.text = text;
    }

    /** The text form of this rule. */
    public String text() {
        return text;
    }

    /**
     * Exact, case-sensitive match. Null or unknown text returns null, leaving
     * StatusDefinition.refresh() null.
     */
    @Nullable
    public static RefreshRule fromText(@Nullable String text) {
        for (RefreshRule rule : values()) {
            if (rule.text.equals(text)) {
                return rule;
            }
        }
        return null;
    }
}
