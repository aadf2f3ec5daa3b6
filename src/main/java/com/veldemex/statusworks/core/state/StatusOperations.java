/*
 * Carries out every status change and read for one living entity. Each call first goes through
 * check, which resolves the entity, its EntityState and the registry entry or returns failure
 * text. Writes change the StatusState through StatusRules and then pass through settle. There the
 * emptied status is dropped, a real count change is logged and reported to the changed consumer,
 * and the definition's callbacks run in one batch. Timer ticks and death clearing reuse settle
 * with their own cause and removal reason. Orphan removal and load reports only log, and orphan
 * removal calls changed at most once, with no callbacks.
 */
package com.veldemex.statusworks.core.state;

import com.veldemex.statusworks.api.CountChange;
import com.veldemex.statusworks.api.StackChange;
import com.veldemex.statusworks.api.StatusService;
import com.veldemex.statusworks.api.StatusSnapshot;
import com.veldemex.statusworks.api.callback.StatusContext;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.core.callback.CallbackRunner;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.diagnostic.DiagnosticLog;
import com.veldemex.statusworks.core.diagnostic.Numbers;
import com.veldemex.statusworks.core.diagnostic.Warnings;
import com.veldemex.statusworks.core.rule.CooldownRules;
import com.veldemex.statusworks.core.rule.RemovalReason;
import com.veldemex.statusworks.core.rule.StatusRules;
import com.veldemex.statusworks.core.rule.StatusState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

/**
 * The public status service: validates the registry id and target, applies rules through
 * StatusRules, logs the change with its cause, fires callbacks
 * (applied, quantity_changed, removed), and reports the changed state.
 *
 * Callbacks run through the shared CallbackRunner; the callbacks of one change
 * are run together in a batch.
 *
 * Timer decay reuses settle, so a status whose count reaches zero is removed
 * no matter how the zero was reached.
 */
public final class StatusOperations implements StatusService {

    // Cause = which code path emitted this change.
    public static final String CAUSE_OPERATION = "operation";   // API call
    public static final String CAUSE_COMMAND = "command";       // command
    public static final String CAUSE_TIMER = "timer";           // countdown in tick()
    public static final String CAUSE_CALLBACK = "callback";     // change made from inside a callback
    public static final String CAUSE_DEATH = "death";           // entity-death clearing in endOnDeath()
    public static final String CAUSE_LOAD = "load";             // changes found while loading

    private final DefinitionRegistry registry;
    private final DiagnosticLog log;
    private final Warnings warnings;
    /**
     * Shared runner; its inCallback state decides whether an operation cause is reported as
     * callback.
     */
    private final CallbackRunner callbacks;
    /**
     * Called by apply and setCount only when the entity's state goes from empty to holding a
     * status.
     */
    private final Consumer<EntityLivingBase> onStateAdded;
    /**
     * Called from settle after every real count change, and once by endOrphans if it removed
     * anything.
     */
    private final BiConsumer<EntityLivingBase, EntityState> changed;

    public StatusOperations(DefinitionRegistry registry, DiagnosticLog log, Warnings warnings,
                            CallbackRunner callbacks, Consumer<EntityLivingBase> onStateAdded,
                            BiConsumer<EntityLivingBase, EntityState> changed) {
        this.registry = registry;
        this.log = log;
        this.warnings = warnings;
        this.callbacks = callbacks;
        this.onStateAdded = onStateAdded;
        this.changed = changed;
    }

    // Resolved target of a status operation: living entity, its state and the registry entry.
    private static final class Target {
        final EntityLivingBase entity;
        final EntityState state;
        final DefinitionRegistry.Entry entry;

        Target(EntityLivingBase entity, EntityState state, DefinitionRegistry.Entry entry) {
            this.entity = entity;
            this.state = state;
            this.entry = entry;
        }
    }

    /**
     * As built by check, exactly one of target and failure is non-null.
     */
    private static final class Checked {
        @Nullable final Target target;
        @Nullable final String failure;

        Checked(@Nullable Target target, @Nullable String failure) {
            this.target = target;
            this.failure = failure;
        }
    }

    // Shared prelude for every operation; yields the target or failure text.
    private Checked check(@Nullable Entity entity, @Nullable String id, boolean forChange) {
        // The entity is checked before the id, so an invalid entity is reported even when the id
        // is also null or unknown.
        EntityTargets.Checked target = EntityTargets.check(entity, forChange);
        if (target.failure != null) {
            return new Checked(null, target.failure);
        }
        EntityLivingBase living = target.entity;
        EntityState state = target.state;
        if (id == null) {
            return new Checked(null, "definition id is null");
        }
        // A null entry covers both unknown ids and ids whose definition failed validation;
        // isInvalid tells them apart for the message.
        DefinitionRegistry.Entry entry = registry.status(id);
        if (entry == null) {
            // Distinguish "bad definition" from "unknown id", so authors see
            // their definition is broken.
            String why = registry.isInvalid(id)
                    ? "status " + id + " is disabled because its definition is invalid"
                    : "no status is registered with id " + id;
            // The warning key is built from the id, so every lookup of the same bad id uses the
            // same key.
            warnings.once("status:" + id, "Statusworks: " + why);
            return new Checked(null, why);
        }
        return new Checked(new Target(living, state, entry), null);
    }

    // apply adds stacks. Stacks must be positive; a null source applies sourceless.
    @Override
    public StackChange apply(Entity entity, String id, int stacks) {
        return apply(entity, id, stacks, null, 0, CAUSE_OPERATION);
    }

    @Override
    public StackChange apply(Entity entity, String id, int stacks, @Nullable Entity source, int durationTicks) {
        return apply(entity, id, stacks, source, durationTicks, CAUSE_OPERATION);
    }

    /**
     * Full form used by the overloads and by code that reports its own cause.
     */
    public StackChange apply(Entity entity, String id, int stacks, @Nullable Entity source, int durationTicks, String cause) {
        Checked checked = check(entity, id, true);
        if (checked.target == null) {
            return StackChange.failed(checked.failure);
        }
        // Stacks are checked after the target, so an unknown id with stacks 0 reports the id
        // failure, not the stacks one.
        if (stacks < 1) {
            return StackChange.failed("stacks must be 1 or more, got " + stacks);
        }
        Target target = checked.target;
        StatusDefinition def = target.entry.definition();

        // Both flags must be read before statusOrCreate, which makes the status exist and could
        // end the empty state.
        boolean wasEmpty = target.state.isEmpty();
        boolean created = target.state.status(id) == null;
        StatusState status = target.state.statusOrCreate(id, target.entry.order());
        // A null source gives a null source UUID, which is also passed to the callbacks as the
        // context source.
        UUID sourceId = source == null ? null : source.func_110124_au();
        UUID key = StatusRules.groupKey(def, sourceId);

        StatusRules.Applied result = StatusRules.apply(def, status, key, stacks, durationTicks);
        // If the rules accept nothing, the new status stays at zero and settle removes it again,
        // so nothing is logged or run.
        afterChange(target, id, status, result.totalBefore, created, cause, RemovalReason.REMOVED, sourceId);
        // Checked after settle, so a status created and then removed in the same call never
        // reports the state as added.
        if (wasEmpty && !target.state.isEmpty()) {
            onStateAdded.accept(target.entity);
        }
        // The result reports accepted and rejected stacks, not the totals before and after.
        return StackChange.of(result.added, result.rejected);
    }

    @Override
    public CountChange remove(Entity entity, String id, int stacks) {
        return remove(entity, id, stacks, null, CAUSE_OPERATION);
    }

    @Override
    public CountChange remove(Entity entity, String id, int stacks, UUID source) {
        return remove(entity, id, stacks, source, CAUSE_OPERATION);
    }

    /**
     * A null source removes without a group key; any other source is first mapped through groupKey
     * for this definition.
     */
    public CountChange remove(Entity entity, String id, int stacks, @Nullable UUID source, String cause) {
        Checked checked = check(entity, id, true);
        if (checked.target == null) {
            return CountChange.failed(checked.failure);
        }
        if (stacks < 1) {
            return CountChange.failed("stacks must be 1 or more, got " + stacks);
        }
        Target target = checked.target;
        StatusState status = target.state.status(id);
        // Removing a status the entity lacks is a zero change, not a failure.
        if (status == null) {
            return CountChange.of(0, 0);
        }
        int before = status.total();
        StatusRules.remove(target.entry.definition(), status,
                source == null ? null : StatusRules.groupKey(target.entry.definition(), source), stacks);
        // The callbacks of a removal get no source, even when one was given.
        afterChange(target, id, status, before, false, cause, RemovalReason.REMOVED, null);
        return CountChange.of(before, status.total());
    }

    @Override
    public CountChange setCount(Entity entity, String id, int count, UUID source) {
        return setCount(entity, id, count, source, CAUSE_OPERATION);
    }

    /**
     * Unlike apply, count is not range-checked here; its handling is left to StatusRules.setCount.
     */
    public CountChange setCount(Entity entity, String id, int count, @Nullable UUID source, String cause) {
        Checked checked = check(entity, id, true);
        if (checked.target == null) {
            return CountChange.failed(checked.failure);
        }
        Target target = checked.target;
        StatusDefinition def = target.entry.definition();
        boolean wasEmpty = target.state.isEmpty();
        boolean created = target.state.status(id) == null;
        // The status is created even for a count of zero; then before and after are both 0, settle
        // removes it silently, and the result is (0, 0).
        StatusState status = target.state.statusOrCreate(id, target.entry.order());
        int before = status.total();
        StatusRules.setCount(def, status, StatusRules.groupKey(def, source), count);
        afterChange(target, id, status, before, created, cause, RemovalReason.REMOVED, null);
        if (wasEmpty && !target.state.isEmpty()) {
            onStateAdded.accept(target.entity);
        }
        return CountChange.of(before, status.total());
    }

    @Override
    public CountChange clear(Entity entity, String id) {
        return clear(entity, id, CAUSE_OPERATION);
    }

    /**
     * Clear ends the status through the removed reason; a missing status yields (0, 0).
     */
    public CountChange clear(Entity entity, String id, String cause) {
        Checked checked = check(entity, id, true);
        if (checked.target == null) {
            return CountChange.failed(checked.failure);
        }
        Target target = checked.target;
        StatusState status = target.state.status(id);
        if (status == null) {
            return CountChange.of(0, 0);
        }
        int before = status.total();
        StatusRules.clear(status);
        afterChange(target, id, status, before, false, cause, RemovalReason.REMOVED, null);
        // After StatusRules.clear the total is taken to be 0, so the result is built without
        // reading it again.
        return CountChange.of(before, 0);
    }

    // Settles a change made by a public operation. An operation made from
    // inside a callback is reported with the callback cause.
    private void afterChange(Target target, String id, StatusState status, int before,
                             boolean created, String cause, RemovalReason reasonWhenEnded,
                             @Nullable UUID source) {
        // Only the default operation cause is rewritten; for example a command run inside a
        // callback keeps the cause command.
        settle(target.entity, target.state, target.entry.definition(), id, status, before, created,
                callbacks.inCallback() && CAUSE_OPERATION.equals(cause) ? CAUSE_CALLBACK : cause,
                reasonWhenEnded, source);
    }

    // The common tail every touched status runs through, from a public
    // operation or a timer tick alike.
    // An emptied status is removed from the state. When the count moved, the
    // change is logged, with a reason only when the count reached zero, and
    // the callbacks are run.
    private void settle(EntityLivingBase entity, EntityState state, StatusDefinition def, String id,
                        StatusState status, int before, boolean created, String cause,
                        RemovalReason reasonWhenEnded, @Nullable UUID source) {
        // The total is read once, after the rules changed it, and compared with the before value
        // the caller captured.
        int after = status.total();
        // remove the emptied status
        if (after == 0 && state.status(id) == status) {
            state.removeStatus(id);
        }
        // An emptied status is still removed on a no-op, but no log, changed report or callback
        // follows.
        if (after == before) {
            return;
        }
        // The reason is set only on a move from positive to zero, e.g. 3 to 0 gives the reason
        // text, but 0 to 0 or 3 to 1 give null.
        String reason = after == 0 && before > 0 ? reasonWhenEnded.text() : null;
        logChange(entity, id, before, after, cause, reason);
        // The changed consumer runs before any callback, so it sees the state as the rules left
        // it.
        changed.accept(entity, state);

        // The context is built once with this change's numbers and shared by all three callbacks.
        StatusContext context = new StatusContext(entity, id, before, after, source, reason);
        callbacks.batch(() -> {
            // Applied fires only for a status created by this call that ended with stacks; the
            // order in the batch is applied, quantity_changed, removed.
            if (created && after > 0 && def.onApplied() != null) {
                callbacks.run(id, "applied", () -> def.onApplied().onApplied(context));
            }
            // Quantity_changed fires on every real count change, including the one that ends the
            // status.
            if (def.onQuantityChanged() != null) {
                callbacks.run(id, "quantity_changed", () -> def.onQuantityChanged().onQuantityChanged(context));
            }
            if (reason != null && def.onRemoved() != null) {
                callbacks.run(id, "removed", () -> def.onRemoved().onRemoved(context));
            }
        });
    }

    private void logChange(EntityLivingBase entity, String id, int before, int after,
                           String cause, @Nullable String reason) {
        // Returns before entity keys and labels are built when logging is off.
        if (!log.isEnabled()) {
            return;
        }
        log.change(id, entityKeys(entity), entityLabel(entity), "status",
                Integer.toString(before), Integer.toString(after), cause, reason);
    }

    // Clears the statuses whose definition does not survive death.
    public void endOnDeath(EntityLivingBase entity, EntityState state, boolean player) {
        for (EntityState.StatusSlot slot : state.statuses()) {
            DefinitionRegistry.Entry entry = registry.status(slot.id);
            // Skips ids no longer registered and slots whose status was replaced, for instance by
            // a callback run from an earlier settle in this loop.
            if (entry == null || state.status(slot.id) != slot.state) {
                continue;
            }
            StatusDefinition def = entry.definition();
            // Whether a status survives can differ for players, decided by
            // StatusRules.survivesDeath.
            if (StatusRules.survivesDeath(def, player)) {
                continue;
            }
            int before = slot.state.total();
            StatusRules.clear(slot.state);
            // Going through settle runs the removed callback with the death reason for each status
            // that had stacks.
            settle(entity, state, def, slot.id, slot.state, before, false, CAUSE_DEATH,
                    RemovalReason.DEATH, null);
        }
    }

    // Removes statuses, pools and cooldowns whose ids no longer resolve against the registry.
    public void endOrphans(EntityLivingBase entity, EntityState state, DefinitionRegistry registry) {
        // Uses the registry passed in, not the field, so ids are checked against the registry the
        // caller chose.
        boolean changedAny = false;
        // Statuses
        for (EntityState.StatusSlot slot : state.statuses()) {
            // Unresolved statuses are removed without settle, so no callbacks run; the loss is
            // only logged with the invalid reason.
            if (registry.status(slot.id) == null) {
                int before = slot.state.total();
                state.removeStatus(slot.id);
                logChange(entity, slot.id, before, 0, CAUSE_LOAD, RemovalReason.INVALID.text());
                changedAny = true;
            }
        }
        // Pools and cooldowns are logged with their amount or remaining ticks as the before value
        // and 0 as after.
        for (EntityState.PoolSlot slot : state.pools()) {
            if (registry.pool(slot.id) == null) {
                state.removePool(slot.id);
                logEnd(entity, slot.id, "pool", Numbers.format(slot.state.amount()));
                changedAny = true;
            }
        }
        for (EntityState.CooldownSlot slot : state.cooldowns()) {
            if (registry.cooldown(slot.id) == null) {
                state.removeCooldown(slot.id);
                logEnd(entity, slot.id, "cooldown", Integer.toString(CooldownRules.remaining(slot.state)));
                changedAny = true;
            }
        }
        // The consumer is told once for all removals, not per removed id.
        if (changedAny) {
            changed.accept(entity, state);
        }
    }

    private void logEnd(EntityLivingBase entity, String id, String kind, String before) {
        if (log.isEnabled()) {
            log.change(id, entityKeys(entity), entityLabel(entity), kind, before, "0",
                    CAUSE_LOAD, RemovalReason.INVALID.text());
        }
    }

    // Logs the notes collected while loading the state.
    public void reportLoad(EntityLivingBase entity, EntityState state) {
        // Notes are taken even when logging is off, so they are dropped and never reported later.
        for (EntityState.LoadNote note : state.takeLoadNotes()) {
            if (!log.isEnabled()) {
                continue;
            }
            // A note with no reason and no count change is logged as a plain fitted note instead
            // of a change.
            if (note.reason == null && note.countBefore == note.countAfter) {
                log.note("fitted entity=" + entityLabel(entity) + " kind=" + note.kind
                        + " def=" + note.id + " value=" + Numbers.format(note.countAfter)
                        + " cause=" + CAUSE_LOAD);
            } else {
                log.change(note.id, entityKeys(entity), entityLabel(entity), note.kind,
                        Numbers.format(note.countBefore), Numbers.format(note.countAfter),
                        CAUSE_LOAD, note.reason);
            }
        }
    }

    // Advances the statuses by one tick. A callback can replace or remove the
    // status being visited, so a status whose state changed under it is skipped,
    // also after its interval callback ran.
    public void tick(EntityLivingBase entity, EntityState state) {
        // The registry entry is looked up again each tick, so a status whose id no longer resolves
        // is left untouched.
        for (EntityState.StatusSlot slot : state.statuses()) {
            DefinitionRegistry.Entry entry = registry.status(slot.id);
            if (entry == null) {
                continue;
            }
            StatusDefinition def = entry.definition();
            StatusState status = slot.state;
            // Skips a slot whose status an earlier callback in this pass replaced or removed.
            if (state.status(slot.id) != status) {
                continue;
            }
            if (def.onInterval() != null && StatusRules.intervalDue(def, status)) {
                // The interval context reports the same total before and after, with no source or
                // reason.
                StatusContext context = new StatusContext(entity, slot.id, status.total(), status.total(), null, null);
                callbacks.run(slot.id, "interval", () -> def.onInterval().onInterval(context));
                // The interval callback may itself replace or remove this status, so the timer
                // step is skipped in that case.
                if (state.status(slot.id) != status) {
                    continue;
                }
            }
            // Before is taken after the interval callback, so stack changes made by it are not
            // counted as a timer change.
            int before = status.total();
            StatusRules.tick(def, status);
            // A countdown that reaches zero ends the status with the expired reason.
            settle(entity, state, def, slot.id, status, before, false, CAUSE_TIMER,
                    RemovalReason.EXPIRED, null);
        }
    }

    // Reads are checked like writes, so an unknown id warns instead of
    // silently reading empty.
    @Override
    public boolean has(Entity entity, String id) {
        // An id or entity that fails the check reads as absent, so has returns false.
        StatusState status = read(entity, id);
        return status != null && !status.isEmpty();
    }

    @Override
    public int count(Entity entity, String id) {
        StatusState status = read(entity, id);
        return status == null ? 0 : status.total();
    }

    @Override
    public int count(Entity entity, String id, UUID source) {
        StatusState status = read(entity, id);
        return status == null ? 0 : StatusRules.count(status, source);
    }

    @Override
    public int remainingTicks(Entity entity, String id) {
        return remaining(entity, id, null);
    }

    @Override
    public int remainingTicks(Entity entity, String id, UUID source) {
        return remaining(entity, id, source);
    }

    private int remaining(Entity entity, String id, @Nullable UUID source) {
        StatusState status = read(entity, id);
        // The entry is looked up again because read returns only the status; -1 marks a failed
        // check or an absent status.
        DefinitionRegistry.Entry entry = id == null ? null : registry.status(id);
        if (status == null || entry == null) {
            return -1;
        }
        return StatusRules.remaining(entry.definition(), status, source);
    }

    @Override
    public List<UUID> sources(Entity entity, String id) {
        StatusState status = read(entity, id);
        if (status == null) {
            return Collections.emptyList();
        }
        // The source keys are copied and wrapped, so the list does not follow later changes and
        // cannot change the groups.
        return Collections.unmodifiableList(new ArrayList<>(status.groups().keySet()));
    }

    // Returns the empty snapshot if the target is not a valid entity in the world.
    @Override
    public StatusSnapshot snapshot(Entity entity) {
        // Uses checkInWorld, not check, so an invalid target returns the shared empty snapshot
        // without a warning.
        EntityTargets.Checked target = EntityTargets.checkInWorld(entity);
        if (target.failure != null) {
            return StatusSnapshot.EMPTY;
        }
        // Unregistered ids map to a null definition, which build skips.
        return StatusSnapshots.build(target.state.statuses(), id -> {
            DefinitionRegistry.Entry entry = registry.status(id);
            return entry == null ? null : entry.definition();
        });
    }

    @Nullable
    private StatusState read(Entity entity, String id) {
        // Reads pass forChange false to the target check, and an unknown id still warns.
        Checked checked = check(entity, id, false);
        return checked.target == null ? null : checked.target.state.status(id);
    }

    // Target identity for log lines: name, entity id and uuid.
    public static String[] entityKeys(Entity entity) {
        // Order is name, entity id, uuid.
        return new String[]{entity.func_70005_c_(), Integer.toString(entity.func_145782_y()),
                entity.func_110124_au().toString()};
    }

    public static String entityLabel(Entity entity) {
        // Yields a label such as name#42 from the name and entity id.
        return entity.func_70005_c_() + "#" + entity.func_145782_y();
    }
}
