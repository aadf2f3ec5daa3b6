package com.veldemex.statusworks.api.definition;

import javax.annotation.Nullable;

/** How a pool's starting amount is chosen. */
public enum PoolStart {

    EMPTY("empty"),

    FULL("full"),

    /** Starts at {@link PoolDefinition#startAmount()}. */
    AMOUNT("amount");

    private final String text;

    PoolStart(String text) {
        this.text = text;
    }

    /** The text form of this rule. */
    public String text() {
        return text;
    }

    /**
     * Exact, case-sensitive match on the text form. Null or unrecognised text returns null instead
     * of throwing.
     */
    @Nullable
    public static PoolStart fromText(@Nullable String text) {
        for (PoolStart value : values()) {
            if (value.text.equals(text)) {
                return value;
            }
        }
        return null;
    }
}
