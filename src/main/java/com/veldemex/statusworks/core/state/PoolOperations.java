/*
 * Applies amount, capacity, lifetime and pause operations, per-tick progression and death removal
 * to the pools stored in an entity's state, after first resolving the entity and pool id to a
 * registered definition. Each amount or removal path runs the PoolMath step, logs the before and
 * after values when the diagnostic log is enabled, reports the change through the changed
 * consumer, and queues definition callbacks inside callbacks.batch. Amount operations other than
 * setCapacity create a missing pool on first use and call onStateAdded when the entity's state was
 * empty beforehand. setCapacity, the timer operations and remove fail when the pool does not
 * exist. remove, tick expiry and endOnDeath all go through end, which also fires the removed
 * callback.
 */
package com.veldemex.statusworks.core.state;

import com.veldemex.statusworks.api.PoolChange;
import com.veldemex.statusworks.api.PoolService;
import com.veldemex.statusworks.api.PoolSnapshot;
import com.veldemex.statusworks.api.callback.PoolContext;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.Progression;
import com.veldemex.statusworks.core.callback.CallbackRunner;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.diagnostic.DiagnosticLog;
import com.veldemex.statusworks.core.diagnostic.Numbers;
import com.veldemex.statusworks.core.diagnostic.Warnings;
import com.veldemex.statusworks.core.rule.DeathRules;
import com.veldemex.statusworks.core.rule.PoolMath;
import com.veldemex.statusworks.core.rule.PoolState;
import com.veldemex.statusworks.core.rule.RemovalReason;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

/**
 * Operations on an entity's pools: reading them, changing their amounts,
 * lifetimes and pause states, applying tick progression and death, and firing
 * the pool callbacks.
 *
 * <p>The arithmetic itself is {@link PoolMath}'s; this class decides when it
 * runs, who changed the value, and what announces it. {@link #onStateAdded}
 * is told when an entity's state goes from empty to holding something.
 */
public final class PoolOperations implements PoolService {

    /**
     * Prefixed to a pool id to form the key for warnings.once and callbacks.run, so a pool "mana"
     * uses the key "pool:mana".
     */
    static final String KEY_PREFIX = "pool:";

    /** The change was caused by a pool's own progression. */
    public static final String CAUSE_PROGRESSION = "progression";

    private final DefinitionRegistry registry;
    private final DiagnosticLog log;
    private final Warnings warnings;
    private final CallbackRunner callbacks;
    /**
     * Receives the entity when an amount operation turns its empty state into one holding at least
     * one entry.
     */
    private final Consumer<EntityLivingBase> onStateAdded;
    /**
     * Invoked after a stored amount or capacity changes and after a pool is removed. Timer
     * operations never call it.
     */
    private final BiConsumer<EntityLivingBase, EntityState> changed;

    public PoolOperations(DefinitionRegistry registry, DiagnosticLog log,
            Warnings warnings, CallbackRunner callbacks,
            Consumer<EntityLivingBase> onStateAdded,
            BiConsumer<EntityLivingBase, EntityState> changed) {
        this.registry = registry;
        this.log = log;
        this.warnings = warnings;
        this.callbacks = callbacks;
        this.onStateAdded = onStateAdded;
        this.changed = changed;
    }

    /** One entity's pool, with its definition already resolved. */
    private static final class Target {
        final EntityLivingBase entity;
        final EntityState state;
        final DefinitionRegistry.PoolEntry entry;

        Target(EntityLivingBase entity, EntityState state, DefinitionRegistry.PoolEntry entry) {
            this.entity = entity;
            this.state = state;
            this.entry = entry;
        }
    }

    /**
     * Resolves the entity and pool, or explains why not.
     *
     * @param forChange false for read-only calls, passed on to the entity check
     */
    @Nullable
    private String failureOf(@Nullable Entity entity, @Nullable String id,
            boolean forChange, Target[] out) {
        // The entity check runs first, so a bad entity is reported even when the id is also null
        // or unknown.
        EntityTargets.Checked target = EntityTargets.check(entity, forChange);
        if (target.failure != null) {
            return target.failure;
        }
        if (id == null) {
            return "definition id is null";
        }
        // A null entry covers two cases, an id never registered and one whose definition was
        // rejected, and the message tells them apart.
        DefinitionRegistry.PoolEntry entry = registry.pool(id);
        if (entry == null) {
            String why = registry.isInvalidPool(id)
                    ? "pool " + id + " is disabled because its definition is invalid"
                    : "no pool is registered with id " + id;
            // The warning key is per pool id, so distinct bad ids do not share one key.
            warnings.once(KEY_PREFIX + id, "Statusworks: " + why);
            return why;
        }
        // The one-element array acts as a second return value. It is filled only on success, so
        // callers read out[0] only after a null failure.
        out[0] = new Target(target.entity, target.state, entry);
        return null;
    }

    @Override
    public PoolChange add(Entity entity, String id, double amount) {
        return add(entity, id, amount, "operation");
    }

    public PoolChange add(Entity entity, String id, double amount, String cause) {
        // The finite check is computed here, before the target is resolved, but amountOperation
        // reports a target failure ahead of it.
        return amountOperation(entity, id, cause, true, finite(amount, "amount"),
                s -> PoolMath.add(s, amount));
    }

    @Override
    public PoolChange subtract(Entity entity, String id, double amount) {
        return subtract(entity, id, amount, "operation");
    }

    public PoolChange subtract(Entity entity, String id, double amount, String cause) {
        // Subtract is add with the amount negated. Checking the original amount is enough, since
        // the negation of a finite value is finite.
        return amountOperation(entity, id, cause, true, finite(amount, "amount"),
                s -> PoolMath.add(s, -amount));
    }

    @Override
    public PoolChange set(Entity entity, String id, double amount) {
        return set(entity, id, amount, "operation");
    }

    public PoolChange set(Entity entity, String id, double amount, String cause) {
        return amountOperation(entity, id, cause, true, finite(amount, "amount"),
                s -> PoolMath.set(s, amount));
    }

    @Override
    public PoolChange setCapacity(Entity entity, String id, double capacity) {
        return setCapacity(entity, id, capacity, "operation");
    }

    public PoolChange setCapacity(Entity entity, String id, double capacity, String cause) {
        // NaN also fails, because NaN > 0 is false. A capacity of 0 gives "capacity must be above
        // 0, got 0.0".
        String bad = capacity > 0 && !Double.isInfinite(capacity) ? null
                : "capacity must be above 0, got " + capacity;
        // create is false, so setCapacity on an entity without this pool fails with "has no pool"
        // instead of creating one.
        return amountOperation(entity, id, cause, false, bad,
                s -> PoolMath.setCapacity(s, capacity));
    }

    @Nullable
    private static String finite(double value, String name) {
        // Returns null for a usable value and a message for NaN or either infinity.
        return Double.isNaN(value) || Double.isInfinite(value)
                ? name + " must be a number, got " + value : null;
    }

    /**
     * Shared shape of the operations that move the current amount: resolve the
     * target, create the pool on first use, apply the operation, log and
     * announce it if anything changed, then fire the callbacks.
     */
    private PoolChange amountOperation(Entity entity, String id, String cause,
            boolean create, @Nullable String bad, Consumer<PoolState> operation) {
        Target[] out = new Target[1];
        String failure = failureOf(entity, id, true, out);
        if (failure != null) {
            return PoolChange.failed(failure);
        }
        // Validation of the argument comes after target resolution, so an unknown pool id wins
        // over a bad amount.
        if (bad != null) {
            return PoolChange.failed(bad);
        }
        Target t = out[0];
        PoolDefinition def = t.entry.definition();
        // Captured before the pool is created, so the empty-to-non-empty transition can be
        // detected at the end.
        boolean wasEmpty = t.state.isEmpty();
        PoolState pool = t.state.pool(id);
        boolean created = false;
        if (pool == null) {
            if (!create) {
                return PoolChange.failed("entity " + t.entity.func_70005_c_()
                        + " has no pool " + id);
            }
            // A fresh pool is built from the definition and stored under the entry's order. The
            // operation then runs on it like on an existing pool.
            pool = PoolMath.create(def);
            t.state.putPool(id, t.entry.order(), pool);
            created = true;
        }
        double before = pool.amount();
        // Both values are taken before the operation, because the operation mutates the pool in
        // place.
        double capacityBefore = pool.capacity();
        operation.accept(pool);
        double after = pool.amount();

        String resolved = resolve(cause);
        // A created pool, a moved amount or a changed capacity each count as a change. For
        // example, setCapacity from 10 to 20 with the amount unchanged is still logged and
        // announced. A new pool is logged with "none" as its before value.
        if (created || after != before || capacityBefore != pool.capacity()) {
            logChange(t.entity, id, created ? "none" : Numbers.format(before),
                    Numbers.format(after), resolved, null);
            changed.accept(t.entity, t.state);
        }
        PoolContext context = new PoolContext(t.entity, id, before, after, pool.capacity(), null);
        boolean empty = PoolMath.becameEmpty(before, after);
        // becameFull receives both the old and the new capacity, so a capacity change is
        // considered alongside the amount change.
        boolean full = PoolMath.becameFull(before, capacityBefore, after, pool.capacity());
        // amount_changed fires only when the amount actually differs, and before the empty and
        // full arrivals. reached is always false here, since direct operations never report a
        // target being reached.
        callbacks.batch(() -> {
            if (after != before && def.onAmountChanged() != null) {
                callbacks.run(KEY_PREFIX + id, "amount_changed",
                        () -> def.onAmountChanged().onAmountChanged(context));
            }
            arrivals(def, id, context, empty, full, false);
        });
        // Checked after the batch call, so it sees the state as left by the operation.
        if (wasEmpty && !t.state.isEmpty()) {
            // the entity's state has just gained its first entry
            onStateAdded.accept(t.entity);
        }
        // The result holds the amount before and after. A newly created pool reports the created
        // pool's starting amount as before.
        return PoolChange.of(before, after);
    }

    @Override
    public PoolChange setLifetime(Entity entity, String id, int ticks) {
        return setLifetime(entity, id, ticks, "operation");
    }

    public PoolChange setLifetime(Entity entity, String id, int ticks, String cause) {
        // Zero or negative ticks are rejected. A value of 0 gives "lifetime must be 1 tick or
        // more, got 0".
        return timerOperation(entity, id, cause,
                ticks < 1 ? "lifetime must be 1 tick or more, got " + ticks : null,
                "lifetime", s -> PoolMath.setLifetime(s, ticks));
    }

    @Override
    public PoolChange extendLifetime(Entity entity, String id, int ticks) {
        return extendLifetime(entity, id, ticks, "operation");
    }

    public PoolChange extendLifetime(Entity entity, String id, int ticks, String cause) {
        return timerOperation(entity, id, cause,
                ticks < 1 ? "extension must be 1 tick or more, got " + ticks : null,
                "lifetime", s -> PoolMath.extendLifetime(s, ticks));
    }

    @Override
    public PoolChange pause(Entity entity, String id) {
        return pause(entity, id, "operation");
    }

    public PoolChange pause(Entity entity, String id, String cause) {
        // Pausing needs no argument check, so bad is null.
        return timerOperation(entity, id, cause, null, "paused",
                s -> PoolMath.setPaused(s, true));
    }

    @Override
    public PoolChange resume(Entity entity, String id) {
        return resume(entity, id, "operation");
    }

    public PoolChange resume(Entity entity, String id, String cause) {
        return timerOperation(entity, id, cause, null, "paused",
                s -> PoolMath.setPaused(s, false));
    }

    /** Timer operations only ever change a pool that already exists. */
    private PoolChange timerOperation(Entity entity, String id, String cause,
            @Nullable String bad, String what, Consumer<PoolState> operation) {
        Target[] out = new Target[1];
        String failure = failureOf(entity, id, true, out);
        if (failure != null) {
            return PoolChange.failed(failure);
        }
        if (bad != null) {
            return PoolChange.failed(bad);
        }
        Target t = out[0];
        PoolState pool = t.state.pool(id);
        if (pool == null) {
            return PoolChange.failed("entity " + t.entity.func_70005_c_()
                    + " has no pool " + id);
        }
        // The timer value is rendered as a string before and after, so both the pause flag and the
        // lifetime compare the same way.
        String before = timerValue(pool, what);
        operation.accept(pool);
        String after = timerValue(pool, what);
        // Only logged, with the field "pool_" plus what, such as "pool_lifetime". No changed
        // notification or callback fires for timer changes.
        if (log.isEnabled() && !before.equals(after)) {
            log.change(id, StatusOperations.entityKeys(t.entity),
                    StatusOperations.entityLabel(t.entity),
                    "pool_" + what, before, after, resolve(cause), null);
        }
        // Timer operations never move the amount, so the result reports the current amount on both
        // sides.
        return PoolChange.of(pool.amount(), pool.amount());
    }

    private static String timerValue(PoolState pool, String what) {
        // Any value of what other than "paused" renders the remaining lifetime.
        return "paused".equals(what) ? Boolean.toString(pool.paused())
                : Integer.toString(PoolMath.remainingLifetime(pool));
    }

    @Override
    public PoolChange remove(Entity entity, String id) {
        return remove(entity, id, "operation");
    }

    public PoolChange remove(Entity entity, String id, String cause) {
        Target[] out = new Target[1];
        String failure = failureOf(entity, id, true, out);
        if (failure != null) {
            return PoolChange.failed(failure);
        }
        Target t = out[0];
        PoolState pool = t.state.pool(id);
        if (pool == null) {
            return PoolChange.failed("entity " + t.entity.func_70005_c_()
                    + " has no pool " + id);
        }
        // Read before end removes the pool. The result then reports a drop from this value to 0.
        double before = pool.amount();
        end(t.entity, t.state, t.entry.definition(), id, pool, resolve(cause),
                RemovalReason.REMOVED);
        return PoolChange.of(before, 0);
    }

    @Override
    public boolean has(Entity entity, String id) {
        // False also when the entity or the id fails to resolve, not only when the pool is absent.
        return read(entity, id) != null;
    }

    @Override
    @Nullable
    public PoolSnapshot get(Entity entity, String id) {
        Target[] out = new Target[1];
        // forChange false marks this as read-only, and a failure yields null instead of a message.
        if (failureOf(entity, id, false, out) != null) {
            return null;
        }
        PoolState pool = out[0].state.pool(id);
        return pool == null ? null : snapshot(out[0].entry.definition(), pool);
    }

    public static PoolSnapshot snapshot(PoolDefinition def, PoolState pool) {
        // The target is only meaningful for TO_TARGET progression and is clamped to the pool's
        // capacity. Other progressions report NaN.
        double target = def.progression() == Progression.TO_TARGET
                ? PoolMath.clamp(def.target(), pool.capacity()) : Double.NaN;
        return new PoolSnapshot(pool.amount(), pool.capacity(),
                PoolMath.remainingLifetime(pool), PoolMath.progressionState(def, pool),
                target, PoolMath.remainingToDeadline(def, pool));
    }

    @Nullable
    private PoolState read(Entity entity, String id) {
        Target[] out = new Target[1];
        return failureOf(entity, id, false, out) != null ? null : out[0].state.pool(id);
    }

    /**
     * Advances the pools of one entity by a tick: progression, empty/full
     * arrivals, and expiry.
     *
     * @param state the entity's state
     */
    public void tick(EntityLivingBase entity, EntityState state) {
        for (EntityState.PoolSlot slot : state.pools()) {
            DefinitionRegistry.PoolEntry entry = registry.pool(slot.id);
            // Skips ids no longer registered and slots whose stored state is no longer this same
            // object, for example one removed or replaced earlier in the loop by a callback.
            if (entry == null || state.pool(slot.id) != slot.state) {
                continue;
            }
            PoolDefinition def = entry.definition();
            PoolState pool = slot.state;
            double before = pool.amount();
            // Capacity is read once, so before and after are judged against the same capacity.
            double capacity = pool.capacity();
            // Advances one tick and reports whether the progression target was reached during it.
            boolean reached = PoolMath.advance(def, pool, 1);
            double after = pool.amount();
            // Listeners are told about every amount step, but logging and callbacks below happen
            // only on an arrival.
            if (after != before) {
                changed.accept(entity, state);
            }
            boolean empty = PoolMath.becameEmpty(before, after);
            boolean full = PoolMath.becameFull(before, capacity, after, capacity);
            // Ordinary progression steps are not logged. Only a tick that makes the pool empty,
            // full or reach its target is logged, with the cause "progression".
            if (empty || full || reached) {
                logChange(entity, slot.id, Numbers.format(before), Numbers.format(after),
                        CAUSE_PROGRESSION, null);
                PoolContext context = new PoolContext(entity, slot.id,
                        before, after, capacity, null);
                callbacks.batch(() -> arrivals(def, slot.id, context, empty, full, reached));
            }
            if (state.pool(slot.id) == pool && PoolMath.expired(pool)) {
                // a callback may already have removed this pool; never remove
                // a pool the callback put back in its place
                end(entity, state, def, slot.id, pool, "timer", RemovalReason.EXPIRED);
            }
        }
    }

    /** Applies each pool's death rule. */
    public void endOnDeath(EntityLivingBase entity, EntityState state, boolean player) {
        for (EntityState.PoolSlot slot : state.pools()) {
            DefinitionRegistry.PoolEntry entry = registry.pool(slot.id);
            if (entry == null || state.pool(slot.id) != slot.state) {
                continue;
            }
            // The definition's death rule, together with whether the entity is a player, decides
            // if the pool is kept.
            if (!DeathRules.survivesDeath(entry.definition().deathRule(), player)) {
                end(entity, state, entry.definition(), slot.id, slot.state,
                        "death", RemovalReason.DEATH);
            }
        }
    }

    /** Removes a pool, logs it and fires its removed callback. */
    private void end(EntityLivingBase entity, EntityState state, PoolDefinition def,
            String id, PoolState pool, String cause, RemovalReason reason) {
        // The amount is read before removePool, so the log and the context carry the value held at
        // removal.
        double before = pool.amount();
        state.removePool(id);
        // Removal is logged as a drop to "0", with the reason text attached.
        logChange(entity, id, Numbers.format(before), "0", cause, reason.text());
        changed.accept(entity, state);
        if (def.onRemoved() != null) {
            // The context's after value is 0 and its last field is the reason text, such as the
            // one for EXPIRED or DEATH.
            PoolContext context = new PoolContext(entity, id, before, 0, pool.capacity(),
                    reason.text());
            callbacks.batch(() -> callbacks.run(KEY_PREFIX + id,
                    "removed", () -> def.onRemoved().onRemoved(context)));
        }
    }

    /** Fires the arrival callbacks named by the flags. Runs inside a batch. */
    private void arrivals(PoolDefinition def, String id, PoolContext context,
            boolean empty, boolean full, boolean reached) {
        // When several flags are set, the callbacks run in the order empty, full, target_reached.
        if (empty && def.onEmpty() != null) {
            callbacks.run(KEY_PREFIX + id, "empty",
                    () -> def.onEmpty().onEmpty(context));
        }
        if (full && def.onFull() != null) {
            callbacks.run(KEY_PREFIX + id, "full",
                    () -> def.onFull().onFull(context));
        }
        if (reached && def.onTargetReached() != null) {
            callbacks.run(KEY_PREFIX + id, "target_reached",
                    () -> def.onTargetReached().onTargetReached(context));
        }
    }

    /**
     * Only the default "operation" cause is rewritten. Explicit causes such as "progression",
     * "timer" or "death" pass through unchanged.
     */
    private String resolve(String cause) {
        // inside a callback, a change requested by the caller is itself made
        // by the running callback
        return callbacks.inCallback() && "operation".equals(cause)
                ? "callback" : cause;
    }

    private void logChange(EntityLivingBase entity, String id, String before,
            String after, String cause, @Nullable String reason) {
        // Entity keys and the label are only built when logging is enabled.
        if (log.isEnabled()) {
            log.change(id, StatusOperations.entityKeys(entity),
                    StatusOperations.entityLabel(entity), "pool",
                    before, after, cause, reason);
        }
    }
}
