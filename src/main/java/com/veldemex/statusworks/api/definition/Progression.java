package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** The progression of a pool's amount over time. */
public enum Progression {

    /** No progression. */
    NONE("none"),

    /** Moves at a fixed amount per second. */
    FIXED("fixed"),

    /** Moves at a percentage of capacity per second. */
    PERCENT_OF_CAPACITY("percent_of_capacity"),

    /** Moves at a percentage of the current amount per second. */
    PERCENT_OF_CURRENT("percent_of_current"),

    /** Moves to a target over a duration in ticks. */
    TO_TARGET("to_target");

    private final String text;

    Progression(String text) {
        this.text = text;
    }

    /** The text form of this rule. */
    public String text() {
        return text;
    }

    /**
     * Exact, case-sensitive match against the text forms above. Null or unknown text returns null,
     * which PoolDefinition keeps alongside the raw text.
     */
    @Nullable
    public static Progression fromText(@Nullable String text) {
        for (Progression value : values()) {
            if (value.text.equals(text)) {
                return value;
            }
        }
        return null;
    }
}
