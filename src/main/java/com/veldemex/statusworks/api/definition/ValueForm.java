package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** How a contribution's value is scaled. */
public enum ValueForm {

    FIXED("fixed"),

    PER_STACK("per_stack"),

    PER_AMOUNT("per_amount"),

    PER_FILL("per_fill");

    private final String text;

    ValueForm(String text) {
        this.text = text;
    }

    /** The text form of this value form. */
    public String text() {
        return text;
    }

    /**
     * Exact, case-sensitive match on the text form. Null or unrecognised text returns null instead
     * of throwing.
     */
    @Nullable
    public static ValueForm fromText(@Nullable String text) {
        for (ValueForm value : values()) {
            if (value.text.equals(text)) {
                return value;
            }
        }
        return null;
    }
}
