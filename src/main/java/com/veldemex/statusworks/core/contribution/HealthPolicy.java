package com.veldemex.statusworks.core.contribution;

/** Health is never held above a maximum that moves down: health follows it. */
public final class HealthPolicy {

    private HealthPolicy() {
    }

    /**
     * Health after a move from the old max to the new max. Only a shrinking maximum
     * pulls health down, and only when health exceeds it.
     */
    public static float afterMaxChange(float health, double oldMax, double newMax) {
        // Health 18 with max 20 -> 15 gives 15, and 20 -> 25 leaves 18. An equal or NaN maximum
        // leaves health unchanged.
        if (newMax < oldMax && health > newMax) {
            return (float) newMax;
        }
        return health;
    }
}
