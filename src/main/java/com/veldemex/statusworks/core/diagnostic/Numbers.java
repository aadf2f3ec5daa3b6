package com.veldemex.statusworks.core.diagnostic;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Canonical numeric rendering: four decimal places maximum, rounded half up. */
public final class Numbers {

    private Numbers() {}

    /**
     * Render a number: rounded to four decimal places (half up), trailing zeros dropped, never scientific notation.
     * Non-finite values render with Java's own spelling.
     */
    public static String format(double value) {
        // BigDecimal.valueOf rejects NaN and infinities with a NumberFormatException, so those are
        // returned before conversion.
        if (Double.isNaN(value) || Double.isInfinite(value)) return Double.toString(value);
        // For example, 1.23456 renders "1.2346", 2.50 renders "2.5", and 1e20 renders
        // "100000000000000000000".
        String text = BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return "-0".equals(text) ? "0" : text;
    }
}
