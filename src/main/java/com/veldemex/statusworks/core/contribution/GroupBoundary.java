package com.veldemex.statusworks.core.contribution;

import com.veldemex.statusworks.api.contribution.ContributionGroup;
import com.veldemex.statusworks.api.contribution.GroupAvailability;
import com.veldemex.statusworks.core.diagnostic.ErrorCounts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

/**
 * Availability of an entity's contribution groups, per contribution type: AVAILABLE, UPDATING,
 * FAILED or UNAVAILABLE, plus the bookkeeping of retries of failed types. The states live in a
 * {@link GroupStates} supplied by the {@link Side}; every call into a group signal is isolated
 * and counted.
 */
public final class GroupBoundary<E> {

    /** Retries a failed type gets in one series before it is no longer retried and a warning is logged. */
    public static final int RETRY_LIMIT = 60;

    private final Side<E> side;
    private final ErrorCounts counts;
    private final BiConsumer<String, Throwable> errorLog;
    private final Consumer<String> warning;
    private final BooleanSupplier diagnosticOn;
    private final Consumer<String> diagnostic;

    /** Entities with groups currently {@code FAILED}, so a sweep visits only them. */
    private final Set<E> withFailures = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Entities whose retry pass is running, with the types already charged an attempt during it,
     * so one failure is not counted twice.
     */
    private final Map<E, Set<String>> retrying = new IdentityHashMap<>();

    public GroupBoundary(Side<E> side, ErrorCounts counts, BiConsumer<String, Throwable> errorLog,
                         Consumer<String> warning, BooleanSupplier diagnosticOn, Consumer<String> diagnostic) {
        this.side = side;
        this.counts = counts;
        this.errorLog = errorLog;
        this.warning = warning;
        this.diagnosticOn = diagnosticOn;
        this.diagnostic = diagnostic;
    }

    /**
     * Runs one update body. A throw fails every group that applies. During a retry a
     * {@code RuntimeException} is counted and the pass ends; every other throw propagates.
     */
    public void update(E entity, Runnable body) {
        try {
            body.run();
        } catch (Throwable t) {
            // Groups fail before the throw is handled either way, so read reports FAILED rather
            // than values from an update that stopped partway.
            failAll(entity);
            // Only a RuntimeException inside a retry is swallowed. Errors always propagate, and
            // outside a retry every throw does.
            if (retrying.containsKey(entity) && t instanceof RuntimeException) {
                ErrorCounts.Entry entry = counts.failure("group update");
                // Only the first failure ever counted under this key is logged with its trace.
                if (entry.total() == 1) {
                    errorLog.accept("Statusworks: updating contributions failed during a group retry;"
                            + " later failures are counted, see /statusworks errors", t);
                }
                return;
            }
            // Runnable can only throw unchecked throwables, so this precise rethrow needs no
            // throws clause.
            throw t;
        }
    }

    /**
     * Invalidates the touched types, runs the commit, and then settles every confirmed type
     * that is still updating, unless the entity left, retired or was re-entered meanwhile.
     */
    public void commit(E entity, Collection<String> touchedTypes, Runnable commitAndNotices) {
        GroupStates states = live(entity);
        // Captured before the commit, so a leave or retire during commitAndNotices is seen
        // afterwards. A rejoin does not restore the epoch, so a leave followed by a rejoin is
        // caught too.
        int epoch = states == null ? 0 : states.epoch;
        Set<String> confirmed = new LinkedHashSet<>();
        if (states != null && !touchedTypes.isEmpty()) {
            // Walks the registered types, so touched types that are not registered are ignored and
            // order follows registration.
            for (String type : side.groupTypes()) {
                if (touchedTypes.contains(type) && invalidate(entity, states, type)) {
                    confirmed.add(type);
                }
            }
        }
        // The commit runs even when the entity is not live. Only the settling depends on liveness.
        commitAndNotices.run();
        if (states == null || live(entity) == null || states.epoch != epoch) {
            return;
        }
        for (String type : confirmed) {
            // A type that failed or became unavailable during the commit is not settled.
            if (states.availability(type) == GroupAvailability.UPDATING) {
                settle(entity, states, type);
            }
        }
    }

    /**
     * Runs the join update, then marks the entity joined and invalidates and settles every type.
     * A throw marks the entity joined and fails its groups before it propagates.
     */
    public void join(E entity, Runnable joinUpdate) {
        // Reads the states directly, since the entity is not joined yet and live() would return
        // null.
        GroupStates states = side.states(entity);
        int epoch = states == null ? 0 : states.epoch;
        try {
            joinUpdate.run();
        } catch (Throwable t) {
            // joined is set first because failAll acts only on a live entity.
            if (states != null && !states.retired && states.epoch == epoch) {
                states.joined = true;
                failAll(entity);
            }
            throw t;
        }
        // With no states, joined is never set and nothing is invalidated.
        if (states == null || states.retired || states.epoch != epoch) {
            // The entity left or retired while the body ran: nothing settles.
            return;
        }
        states.joined = true;
        // A join is a fresh start: a stored "was available" carries no meaning over it.
        states.availableWhenLeft.clear();
        // A type that no longer applies becomes unavailable. A refused one fails and puts the
        // entity into withFailures.
        for (String type : side.groupTypes()) {
            if (invalidate(entity, states, type)) {
                settle(entity, states, type);
            }
        }
    }

    /**
     * Marks the entity unjoined, remembering which types were available, and makes every
     * type unavailable.
     */
    public void leave(E entity) {
        // Removed first, even when the entity has no states.
        withFailures.remove(entity);
        GroupStates states = side.states(entity);
        if (states == null) {
            return;
        }
        // The epoch advances regardless of the joined flag, so a pass still running goes stale.
        states.epoch++;
        // Leaving an unjoined entity only advances the epoch. availableWhenLeft keeps its earlier
        // record.
        if (!states.joined) {
            return;
        }
        states.joined = false;
        states.availableWhenLeft.clear();
        for (Map.Entry<String, GroupStates.Entry> e : states.byType.entrySet()) {
            if (e.getValue().availability == GroupAvailability.AVAILABLE) {
                states.availableWhenLeft.add(e.getKey());
            }
            // Every type becomes unavailable, FAILED ones included, and none is invalidated here.
            // Only retire invalidates.
            change(entity, e.getKey(), e.getValue(), GroupAvailability.UNAVAILABLE);
        }
    }

    /**
     * Retires the bookkeeping of a replaced entity. Unlike a leave this is final: it advances
     * the epoch, invalidates every type that is or was available when the entity left, makes
     * every type unavailable, and marks the states retired and unjoined.
     */
    public void retire(E entity) {
        withFailures.remove(entity);
        GroupStates states = side.states(entity);
        // A second retire does nothing, and the epoch is not advanced again.
        if (states == null || states.retired) {
            return;
        }
        states.epoch++;
        for (Map.Entry<String, GroupStates.Entry> e : states.byType.entrySet()) {
            // A left entity already shows these types as UNAVAILABLE, so availableWhenLeft is the
            // only record that they were served.
            if (e.getValue().availability == GroupAvailability.AVAILABLE
                    || states.availableWhenLeft.contains(e.getKey())) {
                // The answer only feeds the diagnostic; a refusal or error changes nothing here.
                Object answer = call(e.getKey(), "invalidate", () -> side.invalidate(entity, e.getKey()));
                note(entity, e.getKey(), () -> "invalidate (replaced object) " + describe(answer));
            }
            change(entity, e.getKey(), e.getValue(), GroupAvailability.UNAVAILABLE);
        }
        states.availableWhenLeft.clear();
        states.retired = true;
        states.joined = false;
    }

    /** The entities having at least one failed group, copied out for iteration. */
    public List<E> withFailures() {
        // A copy, so retry may remove entities while the caller iterates.
        return new ArrayList<>(withFailures);
    }

    /**
     * Re-runs the update of an entity with failed groups, then invalidates and settles each
     * failed type not yet tried in this pass. Each try spends one attempt of the series; at
     * {@link #RETRY_LIMIT} the type stays failed, is no longer retried, and is warned about once.
     */
    public void retry(E entity, Runnable passUpdate) {
        // An entity that left or retired is dropped, so later sweeps stop visiting it.
        GroupStates states = live(entity);
        if (states == null) {
            withFailures.remove(entity);
            return;
        }
        int epoch = states.epoch;
        Set<String> tried = new LinkedHashSet<>();
        // Registered before the pass, so failAll and invalidate during it charge attempts and
        // record tried types.
        retrying.put(entity, tried);
        try {
            // The pass may make the entity leave or retire; then nothing is retried here.
            update(entity, passUpdate);
            // A changed epoch means the entity left, possibly rejoining, during the pass. This
            // return also skips the bookkeeping below.
            if (live(entity) == null || states.epoch != epoch) {
                return;
            }
            for (String type : side.groupTypes()) {
                GroupStates.Entry e = states.byType.get(type);
                if (e == null || e.availability != GroupAvailability.FAILED) {
                    continue;
                }
                // The limit is checked before invalidate, which spends an attempt. Types failAll
                // already charged in this pass are skipped, and invalidate runs only when both
                // checks pass.
                if (e.attempts < RETRY_LIMIT && !tried.contains(type) && invalidate(entity, states, type)) {
                    settle(entity, states, type);
                }
            }
        } finally {
            // Cleared even when a non-RuntimeException propagates from the pass. The bookkeeping
            // below is then skipped.
            retrying.remove(entity);
        }
        boolean more = false;
        for (Map.Entry<String, GroupStates.Entry> e : states.byType.entrySet()) {
            GroupStates.Entry entry = e.getValue();
            if (entry.availability != GroupAvailability.FAILED) {
                continue;
            }
            // The attempt that reaches 60 leaves attempts at 60. warned is reset only by
            // startSeries, so the warning is logged once per series.
            if (entry.attempts >= RETRY_LIMIT) {
                if (!entry.warned) {
                    entry.warned = true;
                    warning.accept("Statusworks: the contribution group of " + e.getKey() + " on "
                            + side.label(entity) + " is still failed after " + RETRY_LIMIT
                            + " retries; it stays unavailable until the entity's next change, join or clone");
                }
            } else {
                more = true;
            }
        }
        // Exhausted types do not keep the entity in the sweep; only failed types with attempts
        // left do.
        if (!more) {
            withFailures.remove(entity);
        }
    }

    /** What a reader sees. Only an {@code AVAILABLE} type serves its committed values. */
    public ContributionGroup read(E entity, String typeId) {
        GroupStates states = live(entity);
        if (states == null || !side.groupTypes().contains(typeId)) {
            return ContributionGroup.of(GroupAvailability.UNAVAILABLE);
        }
        GroupAvailability a = states.availability(typeId);
        if (a == GroupAvailability.UNAVAILABLE) {
            return ContributionGroup.of(a);
        }
        // applies_to is asked again on every read, and each read is counted as one call.
        Object applies = call(typeId, "applies_to", () -> side.applies(entity, typeId));
        if (applies == Boolean.FALSE) {
            return ContributionGroup.of(GroupAvailability.UNAVAILABLE);
        }
        // A failing applies_to reports FAILED even for an AVAILABLE type but leaves the stored
        // state unchanged.
        if (applies == ERROR || a == GroupAvailability.FAILED) {
            return ContributionGroup.of(GroupAvailability.FAILED);
        }
        // PENDING is reached only for AVAILABLE or UPDATING; FAILED and UNAVAILABLE take
        // precedence over waiting.
        if (side.waiting(entity)) {
            return ContributionGroup.of(GroupAvailability.PENDING);
        }
        // UPDATING is reported as UPDATING, without values.
        return a == GroupAvailability.AVAILABLE
                ? ContributionGroup.available(side.committed(entity, typeId))
                : ContributionGroup.of(a);
    }

    /** Fails every group whose type applies, and records the entity. */
    private void failAll(E entity) {
        GroupStates states = live(entity);
        if (states == null) {
            return;
        }
        // Inside a retry each type is charged at most one attempt per pass.
        Set<String> tried = retrying.get(entity);
        boolean any = false;
        for (String type : side.groupTypes()) {
            GroupStates.Entry e = states.entry(type);
            // An ERROR from applies_to counts as applying, so the type fails.
            if (call(type, "applies_to", () -> side.applies(entity, type)) == Boolean.FALSE) {
                change(entity, type, e, GroupAvailability.UNAVAILABLE);
                continue;
            }
            if (tried != null && tried.contains(type)) {
                // Already charged in this retry; the same failure is not counted again.
                change(entity, type, e, GroupAvailability.FAILED);
                any = true;
                continue;
            }
            // Outside a retry every failure starts a new series. Inside one, a type already failed
            // continues its series, and a newly failing type starts one.
            if (tried == null || e.availability != GroupAvailability.FAILED) {
                startSeries(e);
            }
            if (tried != null) {
                // Counted after startSeries, so a type first failing inside a retry begins at 1
                // attempt.
                e.attempts++;
                tried.add(type);
            }
            change(entity, type, e, GroupAvailability.FAILED);
            any = true;
        }
        if (any) {
            withFailures.add(entity);
        }
    }

    /** The states of an entity that is joined and not retired, or null. */
    @Nullable
    private GroupStates live(E entity) {
        GroupStates states = side.states(entity);
        return states == null || !states.joined || states.retired ? null : states;
    }

    /**
     * Checks whether the type applies and asks the side to invalidate it. A type that no longer
     * applies becomes unavailable; a refused or failed invalidate fails the type. Returns whether
     * the type was confirmed and is now updating.
     */
    private boolean invalidate(E entity, GroupStates states, String type) {
        Object applies = call(type, "applies_to", () -> side.applies(entity, type));
        GroupStates.Entry e = states.entry(type);
        if (applies == Boolean.FALSE) {
            // Invalidate is asked only if the type was not already unavailable.
            if (e.availability != GroupAvailability.UNAVAILABLE) {
                Object answer = call(type, "invalidate", () -> side.invalidate(entity, type));
                note(entity, type, () -> "invalidate (no longer applies) " + describe(answer));
                change(entity, type, e, GroupAvailability.UNAVAILABLE);
            }
            return false;
        }
        // When applies_to failed, invalidate is not asked and the type fails.
        Object confirmed = applies == ERROR ? ERROR : call(type, "invalidate", () -> side.invalidate(entity, type));
        note(entity, type, () -> "invalidate " + (applies == ERROR ? "skipped, applies_to failed" : describe(confirmed)));
        Set<String> tried = retrying.get(entity);
        // Charged before the answer is known, so a confirmed invalidate also spends an attempt.
        // settle then resets the series.
        if (tried != null) {
            e.attempts++;
            tried.add(type);
        }
        if (confirmed == Boolean.TRUE) {
            change(entity, type, e, GroupAvailability.UPDATING);
            return true;
        }
        // Inside a retry the failure continues the current series instead.
        if (tried == null) {
            startSeries(e);
        }
        change(entity, type, e, GroupAvailability.FAILED);
        // Recorded here too, so retries visit the entity.
        withFailures.add(entity);
        return false;
    }

    /** Snapshots the committed values and moves the type to {@code AVAILABLE}. */
    private void settle(E entity, GroupStates states, String type) {
        GroupStates.Entry e = states.entry(type);
        Map<String, Double> group = Collections.unmodifiableMap(side.committed(entity, type));
        change(entity, type, e, GroupAvailability.AVAILABLE);
        // Success ends the retry series.
        startSeries(e);
        note(entity, type, () -> "settled");
        // A throwing listener is contained here and does not undo the verdict above.
        call(type, "settled", ()
                -> { side.settled(entity, type, group); return Boolean.TRUE; });
    }

    private static void startSeries(GroupStates.Entry e) {
        e.attempts = 0;
        e.warned = false;
    }

    private void change(E entity, String type, GroupStates.Entry e, GroupAvailability to) {
        if (e.availability != to) {
            GroupAvailability from = e.availability;
            e.availability = to;
            note(entity, type, () -> "availability " + from + " -> " + to);
        }
    }

    /** Runs a group signal under catch-all isolation, counted by type and signal name. */
    private Object call(String type, String signal, Supplier<Object> body) {
        // For example, type "mana" and signal "invalidate" are counted under "group:mana
        // invalidate".
        String key = "group:" + type + " " + signal;
        try {
            Object result = body.get();
            counts.success(key);
            return result;
        } catch (Throwable t) {
            ErrorCounts.Entry entry = counts.failure(key);
            if (entry.total() == 1) {
                errorLog.accept("Statusworks: group signal " + key + " failed;"
                        + " later failures are counted, see /statusworks errors", t);
            }
            return ERROR;
        }
    }

    /**
     * A sentinel that no side answer can equal by identity.
     */
    private static final Object ERROR = new Object();

    private static String describe(Object answer) {
        return answer == ERROR ? "error" : answer == Boolean.TRUE ? "confirmed" : "refused";
    }

    private void note(E entity, String type, Supplier<String> text) {
        // The text and side.committed are evaluated only while diagnostics are on.
        if (diagnosticOn.getAsBoolean()) {
            diagnostic.accept("group type=" + type + " entity=" + side.label(entity)
                    + " " + text.get() + " values=" + side.committed(entity, type));
        }
    }

    /** Everything the boundary may touch on the host side, including the entity's {@link GroupStates}. */
    public interface Side<E> {

        /** Every registered group type. */
        List<String> groupTypes();

        /** Whether the type applies to this entity. */
        boolean applies(E entity, String type);

        /** Invalidates the type on this entity; whether that was confirmed. */
        boolean invalidate(E entity, String type);

        /** Reports a settled type and its committed values. */
        void settled(E entity, String type, Map<String, Double> group);

        /** The committed values of the type. */
        Map<String, Double> committed(E entity, String type);

        /** Whether the entity still has update work waiting. */
        boolean waiting(E entity);

        /** The entity's group states, or null when it has none. */
        @Nullable
        GroupStates states(E entity);

        /** The entity's name for the diagnostic and the warning. */
        String label(E entity);
    }
}
