/*
 * Holds one pool's amount, capacity, remaining lifetime, progression state, target threshold and
 * ticks to the target deadline exactly as passed to the constructor, without validation, and
 * derives a fill ratio and a text form from those values.
 */
package com.veldemex.statusworks.api;

import com.veldemex.statusworks.api.definition.ProgressionState;

/** A read-only view of a pool's state. */
public final class PoolSnapshot {

    private final double amount;

    private final double capacity;

    private final int remainingLifetime;

    private final ProgressionState progression;

    private final double target;

    private final int remainingToDeadline;

    public PoolSnapshot(
        double amount,
        double capacity,
        int remainingLifetime,
        ProgressionState progression,
        double target,
        int remainingToDeadline
    ) {
        this.amount = amount;
        this.capacity = capacity;
        this.remainingLifetime = remainingLifetime;
        this.progression = progression;
        this.target = target;
        this.remainingToDeadline = remainingToDeadline;
    }

    public double amount() {
        return this.amount;
    }

    public double capacity() {
        return this.capacity;
    }

    /** amount/capacity, 0 when the capacity is not positive. */
    public double fill() {
        // Example: amount 30 and capacity 120 give 0.25. A capacity of 0 or below returns 0.0
        // instead of dividing, so it never yields an infinite or NaN ratio. The ratio is not
        // clamped, so an amount above capacity gives more than 1.
        return this.capacity <= 0 ? 0.0 : this.amount / this.capacity;
    }

    public int remainingLifetime() {
        return this.remainingLifetime;
    }

    public ProgressionState progression() {
        return this.progression;
    }

    /** The target threshold, or NaN when there is none. */
    public double target() {
        return this.target;
    }

    /** Ticks until the target deadline. */
    public int remainingToDeadline() {
        return this.remainingToDeadline;
    }

    @Override
    public String toString() {
        return "amount=" + this.amount
            + " capacity=" + this.capacity
            + " fill=" + this.fill()
            + " lifetime=" + this.remainingLifetime
            + " progression=" + this.progression
            + (Double.isNaN(this.target) ? "" : " target=" + this.target + " deadlineIn=" + this.remainingToDeadline);
    }
}
