package com.veldemex.statusworks.core.contribution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Runs the passes of one state one at a time, even when requested from inside a pass: a
 * request for a running state is queued and run after the current pass.
 *
 * A busy state yields after {@link #MAX_PASSES_IN_A_ROW} passes in a row. A yielded state keeps
 * its kept requests, and {@link #runDeferred} resumes it on a later tick.
 */
final class PassSerializer<E> {

    /** Passes one state may run in a row before further passes wait for the next tick. */
    static final int MAX_PASSES_IN_A_ROW = 8;

    /** Work still owed to one state. */
    private static final class Pending {
        /** Kept requests, run in order. */
        final List<Runnable> kept = new ArrayList<>(1);

        /** Whether a plain request is waiting; cleared when its pass runs. */
        boolean plain;

        /** The pass run for a plain request. */
        Runnable again;

        /** The tick the deferral happened on; it is drained only on a later tick. */
        long deferredAt;

        /**
         * The again runnable alone is no owed work.
         */
        boolean isEmpty() {
            return this.kept.isEmpty() && !this.plain;
        }

        /** Takes the next kept request, or else the plain pass. */
        Runnable next() {
            if (!this.kept.isEmpty()) {
                // Kept units run first in, first out.
                return this.kept.remove(0);
            }

            // Any number of plain requests during one pass collapse into one further run of again.
            this.plain = false;
            return this.again;
        }
    }

    /** States currently inside their pass: a request for one of these is queued instead. */
    private final Set<E> running = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Waiting work of states inside their pass. */
    private final Map<E, Pending> pending = new IdentityHashMap<>();

    /** Yielded states and their waiting work. */
    private final Map<E, Pending> deferred = new IdentityHashMap<>();

    /** States taken out of deferral by the running drain and not yet reached by it. */
    private final Set<E> due = Collections.newSetFromMap(new IdentityHashMap<>());

    private final Consumer<E> onLimit;

    private final Consumer<E> onDrain;

    /** Current tick, so deferrals made this tick are not drained this tick. */
    private long tick;

    /**
     * The default onDrain does nothing.
     */
    PassSerializer(final Consumer<E> onLimit) {
        this(onLimit, entity -> {
        });
    }

    PassSerializer(final Consumer<E> onLimit, final Consumer<E> onDrain) {
        this.onLimit = onLimit;
        this.onDrain = onDrain;
    }

    /** A plain request. */
    void request(final E state, final Runnable first, final Runnable again) {
        this.request(state, first, again, false);
    }

    /**
     * Runs the pass now, followed by the state's waiting work. A state already inside its pass
     * gets this request queued instead. A keep request is queued as its own unit; a plain request
     * only marks that {@code again} must run once more.
     *
     * A state resumed from deferral takes over the kept units it yielded with.
     */
    void request(final E state, final Runnable first, final Runnable again, final boolean keep) {
        // A nested request only queues. The latest again replaces earlier ones, so every plain run
        // uses the last one given.
        if (this.running.contains(state)) {
            final Pending p = this.pending.computeIfAbsent(state, s -> new Pending());
            p.again = again;
            if (keep) {
                p.kept.add(first);
            } else {
                p.plain = true;
            }

            return;
        }

        // Only the kept units of a deferral carry over; its plain flag is not copied. This
        // request's own pass runs before them.
        final Pending waiting = this.deferred.remove(state);
        this.running.add(state);
        try {
            final Pending p = new Pending();
            p.again = again;
            if (waiting != null) {
                p.kept.addAll(waiting.kept);
            }

            // Registered before the first run, so nested requests made during it land in p.
            this.pending.put(state, p);
            Runnable next = first;
            int passes = 0;
            while (true) {
                next.run();
                passes++;
                // Checked after every pass, since nested requests during the pass may refill p.
                if (p.isEmpty()) {
                    return;
                }

                // For example, first plus 7 queued runs make 8 passes. Anything still owed then
                // waits for a later tick.
                if (passes >= MAX_PASSES_IN_A_ROW) {
                    // The yielded state keeps the rest of its worklist for a later tick.
                    p.deferredAt = this.tick;
                    this.deferred.put(state, p);
                    // The state is still running and p is still pending here. A request made from
                    // onLimit therefore queues into the deferred worklist.
                    this.onLimit.accept(state);
                    return;
                }

                next = p.next();
            }
        } catch (final Throwable t) {
            // A throwing pass drops its plain work but keeps its kept units for a later tick.
            final Pending p = this.pending.get(state);
            // The unit that threw is already off the list and is not run again.
            if (p != null && !p.kept.isEmpty()) {
                final Pending waitingUnits = new Pending();
                waitingUnits.kept.addAll(p.kept);
                waitingUnits.again = p.again;
                waitingUnits.deferredAt = this.tick;
                this.deferred.put(state, waitingUnits);
            }

            throw t;
        } finally {
            // Both are cleared on every exit, a yield included.
            this.running.remove(state);
            this.pending.remove(state);
        }
    }

    /** Call once per tick. */
    void nextTick() {
        this.tick++;
    }

    /**
     * Resumes every yielded state deferred before the current tick, skipping states that are
     * gone or have nothing left. A resumed state that is still too busy yields again.
     */
    void runDeferred(final Predicate<E> stillHere) {
        if (this.deferred.isEmpty()) {
            return;
        }

        final List<E> dueEntities = new ArrayList<>();
        final List<Pending> duePasses = new ArrayList<>();
        final Iterator<Map.Entry<E, Pending>> it = this.deferred.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<E, Pending> e = it.next();
            // Strictly earlier, so deferrals made during this tick wait for the next.
            if (e.getValue().deferredAt < this.tick) {
                dueEntities.add(e.getKey());
                duePasses.add(e.getValue());
                // Removed before draining, so a state that yields again gets a fresh deferral
                // entry.
                it.remove();
            }
        }

        // Keeps hasWaitingWork true for states whose worklist is out of both maps until the drain
        // reaches them.
        this.due.addAll(dueEntities);
        int i = 0;
        try {
            while (i < dueEntities.size()) {
                final E entity = dueEntities.get(i);
                final Pending p = duePasses.get(i);
                this.due.remove(entity);
                // An earlier pass may have removed the entity; only a state still here is drained.
                if (!stillHere.test(entity) || p.isEmpty()) {
                    i++;
                    continue;
                }

                this.onDrain.accept(entity);
                // The request takes the remaining kept units back out of the deferral.
                final Runnable first = p.next();
                // The request carries over only kept units, so a plain pass still owed after a kept
                // unit goes on as the last kept unit.
                if (p.plain) {
                    p.kept.add(p.again);
                }
                this.deferred.put(entity, p);
                this.request(entity, first, p.again);
                i++;
            }
        } finally {
            // After a throw, the states the drain did not reach go back into deferral.
            for (int j = i + 1; j < dueEntities.size(); j++) {
                this.deferred.put(dueEntities.get(j), duePasses.get(j));
            }
            this.due.clear();
        }
    }

    /** Whether pass work is still owed to the state. */
    boolean hasWaitingWork(final E state) {
        final Pending p = this.pending.get(state);
        if (p != null && !p.isEmpty()) {
            return true;
        }

        final Pending d = this.deferred.get(state);
        // A state still due counts as owed work although neither map holds it.
        return (d != null && !d.isEmpty()) || this.due.contains(state);
    }

    /** Whether the state is currently inside its pass. */
    boolean isRunning(final E state) {
        return this.running.contains(state);
    }

    /** Whether the state yielded and waits for a later tick. */
    boolean isDeferred(final E state) {
        return this.deferred.containsKey(state);
    }
}
