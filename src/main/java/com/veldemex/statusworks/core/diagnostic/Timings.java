package com.veldemex.statusworks.core.diagnostic;

/**
 * Rolling per-tick timings. Callers {@link #add} timed work and call {@link #endTick} once per tick; summaries report
 * the average and highest tick total over a fixed window in microseconds.
 */
public final class Timings {

    public static final int WINDOW = 200;

    /**
     * A ring buffer of the last WINDOW tick totals, in nanoseconds.
     */
    private final long[] samples = new long[WINDOW];
    private int next;
    private int filled;
    private long current;

    /** Add nanoseconds of timed work to the tick in progress. */
    public synchronized void add(long nanos) {
        // Work added after the last endTick stays here and is not reported until the next endTick.
        current += nanos;
    }

    /** Close the tick in progress into the rolling window. */
    public synchronized void endTick() {
        samples[next] = current;
        // The index wraps, so the 201st tick overwrites slot 0.
        next = (next + 1) % WINDOW;
        if (filled < WINDOW) filled++;
        current = 0;
    }

    public synchronized int sampleCount() {
        return filled;
    }

    /** Average microseconds over the filled part of the window (0 with no samples). */
    public synchronized double averageMicros() {
        if (filled == 0) return 0;
        long sum = 0;
        // Slots 0 to filled-1 are exactly the written ones, both before the buffer fills and
        // after, so order does not matter for the sum.
        for (int i = 0; i < filled; i++) sum += samples[i];
        // Nanoseconds divided by 1000 gives microseconds. For example, 3,000,000 ns over 3 ticks
        // averages 1000.0.
        return (sum / (double) filled) / 1000.0;
    }

    /** Highest single-tick microseconds within the window (0 with no samples). */
    public synchronized double highestMicros() {
        long max = 0;
        for (int i = 0; i < filled; i++) max = Math.max(max, samples[i]);
        return max / 1000.0;
    }
}
