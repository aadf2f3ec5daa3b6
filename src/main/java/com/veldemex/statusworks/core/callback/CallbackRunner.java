package com.veldemex.statusworks.core.callback;

import com.veldemex.statusworks.core.diagnostic.ErrorCounts;
import com.veldemex.statusworks.core.diagnostic.Warnings;

import java.util.ArrayDeque;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

/**
 * Runs integration code (status callbacks and contribution-type notices)
 * safely.
 *
 * <ul>
 *   <li><b>a broken callback never breaks the caller</b> -- exceptions are
 *       caught and counted in {@link ErrorCounts}; after
 *       {@link #DISABLE_AFTER} failures in a row the callback is
 *       disabled;</li>
 *   <li><b>the callback chain is bounded</b> -- callbacks triggered from
 *       a callback are queued one level deeper and dropped past
 *       {@link #MAX_DEPTH}.</li>
 * </ul>
 */
public final class CallbackRunner {

    public static final int DISABLE_AFTER = 10;
    public static final int MAX_DEPTH = 8;

    /**
     * One queued callback, carrying the depth it must run at.
     */
    private static final class Pending {
        final String key;
        final Runnable call;
        final int depth;

        Pending(String key, Runnable call, int depth) {
            this.key = key;
            this.call = call;
            this.depth = depth;
        }
    }

    private final ErrorCounts counts;
    private final Warnings warnings;
    /** Receives the first failure of each callback with its throwable. */
    private final BiConsumer<String, Throwable> errorLog;
    private final ArrayDeque<Pending> queue = new ArrayDeque<>();

    /**
     * -1 outside callbacks and 0 for a callback started at the top level. A callback triggered
     * from inside a callback runs one level higher, up to MAX_DEPTH.
     */
    private int depth = -1; // -1 outside callbacks
    private int batches;

    /**
     * @param errorLog receives the first occurrence of a failing callback
     *     and the failing throwable; later occurrences only increment
     *     counts
     */
    public CallbackRunner(ErrorCounts counts, Warnings warnings,
            BiConsumer<String, Throwable> errorLog) {
        this.counts = counts;
        this.warnings = warnings;
        this.errorLog = errorLog;
    }

    /** True while running a callback or a queued callback. */
    public boolean inCallback() {
        return depth >= 0;
    }

    /**
     * Runs a batch of changes: callbacks are queued instead of running.
     * The queue is emptied once the outermost batch closes, except when it
     * closes inside a running callback.
     */
    public void batch(Runnable body) {
        batches++;
        try {
            body.run();
        } finally {
            batches--;
        }
        // A batch that closes inside a callback leaves the queue alone. The drain loop that
        // started that callback picks up what was queued.
        if (batches == 0 && depth < 0) {
            drain();
        }
    }

    /**
     * Broadcasts one event. Called from a callback, it is queued one level
     * deeper (and dropped past {@link #MAX_DEPTH}); otherwise it is queued
     * inside a batch or run immediately.
     */
    public void run(String definitionId, String point, Runnable call) {
        String key = definitionId + " " + point;
        if (depth >= 0) {
            // Example: a callback at depth 8 that triggers another computes 9, which is above
            // MAX_DEPTH, so the new callback is dropped with a warning per key.
            int next = depth + 1;
            if (next > MAX_DEPTH) {
                warnings.once("depth:" + key, "Statusworks: callback " + key
                        + " was stopped: a chain of callbacks triggered by "
                        + "callbacks went deeper than "
                        + MAX_DEPTH);
                return;
            }
            queue.add(new Pending(key, call, next));
            return;
        }
        // Top-level work inside a batch waits in the queue at depth 0.
        if (batches > 0) {
            queue.add(new Pending(key, call, 0));
            return;
        }
        execute(key, call, 0);
        // Empties whatever the callback queued; depth is back at -1 afterwards.
        drain();
    }

    /**
     * Delivers one notice immediately at the current nesting (or at the
     * top level outside callbacks); afterwards the queue is emptied when
     * no callback or batch is running.
     */
    public void deliver(String definitionId, String point, Runnable call) {
        // Runs at the caller's own depth (at least 0) and restores it afterwards, so a notice
        // never adds a level. Outside callbacks it runs at 0 and leaves depth at -1.
        int outer = depth;
        guarded(definitionId + " " + point, call, Math.max(outer, 0), outer);
        if (depth < 0 && batches == 0) {
            drain();
        }
    }

    /**
     * Runs a question to a mod (such as the applies_to veto), shielded like
     * every callback: a failure is counted and answered with
     * {@code onFailure}, a disabled question skips the call.
     */
    public boolean ask(String definitionId, String point, BooleanSupplier query, boolean onFailure) {
        String key = definitionId + " " + point;
        // A disabled question is not asked at all and gets the failure answer.
        if (counts.isDisabled(key)) {
            return onFailure;
        }
        try {
            boolean answer = query.getAsBoolean();
            counts.success(key);
            return answer;
        } catch (Throwable t) {
            fail(key, t);
            return onFailure;
        }
    }

    /**
     * Runs queued work until it is empty. An item queued while running is
     * answered too, so a failing or disabled item never stalls the rest.
     */
    private void drain() {
        // First in, first out. Items queued by a running item join this same loop.
        while (!queue.isEmpty()) {
            Pending p = queue.poll();
            execute(p.key, p.call, p.depth);
        }
    }

    /** Runs one item and returns to the top level afterwards. */
    private void execute(String key, Runnable call, int at) {
        // drain only runs outside callbacks, so every item returns to -1.
        guarded(key, call, at, -1);
    }

    /**
     * Runs one callback at {@code at} as the new nesting, then goes back to
     * {@code after}. A disabled callback is skipped silently; the depth
     * bookkeeping must survive whatever the callback does.
     */
    private void guarded(String key, Runnable call, int at, int after) {
        if (counts.isDisabled(key)) {
            return;
        }
        // The finally restores depth even when the callback throws. Otherwise every later
        // broadcast would be treated as nested.
        depth = at;
        try {
            call.run();
            counts.success(key);
        } catch (Throwable t) {
            fail(key, t);
        } finally {
            depth = after;
        }
    }

    /**
     * Counts a failure (repeats only count) and logs the first
     * occurrence, so the error appears in the log immediately and not
     * only via {@code /statusworks errors}.
     */
    private void fail(String key, Throwable t) {
        ErrorCounts.Entry e = counts.failure(key);
        // Only the very first failure of a key reaches the error log.
        if (e.total() == 1) {
            errorLog.accept("Statusworks: callback " + key
                    + " failed; later failures are counted, see "
                    + "/statusworks errors", t);
        }
        // Example: the 10th failure in a row disables the key. The disabled check keeps the
        // disable and its warning to one time.
        if (e.consecutive() >= DISABLE_AFTER
                && !e.disabled()) {
            counts.disable(key);
            warnings.once("disabled:" + key, "Statusworks: callback " + key
                    + " failed " + DISABLE_AFTER
                    + " times in a row and is disabled until restart");
        }
    }
}
