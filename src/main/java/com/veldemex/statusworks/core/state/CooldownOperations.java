package com.veldemex.statusworks.core.state;

import com.veldemex.statusworks.api.CooldownChange;
import com.veldemex.statusworks.api.CooldownService;
import com.veldemex.statusworks.api.callback.CooldownContext;
import com.veldemex.statusworks.api.definition.CooldownDefinition;
import com.veldemex.statusworks.core.callback.CallbackRunner;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.diagnostic.DiagnosticLog;
import com.veldemex.statusworks.core.diagnostic.Warnings;
import com.veldemex.statusworks.core.rule.CooldownRules;
import com.veldemex.statusworks.core.rule.CooldownState;
import com.veldemex.statusworks.core.rule.DeathRules;
import com.veldemex.statusworks.core.rule.RemovalReason;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

/**
 * The runtime behaviour of cooldowns: starting, restarting, adjusting and
 * clearing them, the per-tick countdown, and ending them on death.
 */
public final class CooldownOperations implements CooldownService {

    /**
     * Shared by the once-per-id warning keys and the callback run keys, so both carry the same
     * "cooldown:<id>" form.
     */
    static final String KEY_PREFIX = "cooldown:";

    private final DefinitionRegistry registry;
    private final DiagnosticLog log;
    private final Warnings warnings;
    private final CallbackRunner callbacks;
    private final Consumer<EntityLivingBase> onStateAdded;

    public CooldownOperations(DefinitionRegistry registry, DiagnosticLog log, Warnings warnings,
                          CallbackRunner callbacks, Consumer<EntityLivingBase> onStateAdded) {
        this.registry = registry;
        this.log = log;
        this.warnings = warnings;
        this.callbacks = callbacks;
        this.onStateAdded = onStateAdded;
    }

    /** An entity and its cooldown, resolved from an API call's loose arguments. */
    private static final class Target {
        final EntityLivingBase entity;
        final EntityState state;
        final DefinitionRegistry.CooldownEntry entry;

        Target(EntityLivingBase entity, EntityState state, DefinitionRegistry.CooldownEntry entry) {
            this.entity = entity;
            this.state = state;
            this.entry = entry;
        }
    }

    /**
     * Resolves a cooldown API call's arguments, returning the reason it cannot
     * run, or null leaving the target in {@code out}. An unknown or disabled
     * cooldown warns once per id rather than once per call.
     */
    @Nullable
    private String failureOf(@Nullable Entity entity, @Nullable String id, boolean forChange, Target[] out) {
        // forChange is true for calls that alter state and false for the read-only isRunning and
        // remaining.
        EntityTargets.Checked target = EntityTargets.check(entity, forChange);
        if (target.failure != null) return target.failure;
        if (id == null) return "definition id is null";
        DefinitionRegistry.CooldownEntry entry = registry.cooldown(id);
        if (entry == null) {
            String why = registry.isInvalidCooldown(id)
                    ? "cooldown " + id + " is disabled because its definition is invalid"
                    : "no cooldown is registered with id " + id;
            // The key is per id, so repeated calls with the same unknown id log this once but
            // still return the reason every time.
            warnings.once(KEY_PREFIX + id, "Statusworks: " + why);
            return why;
        }
        // The single-element array is the second return value; it is filled only when the result
        // is null.
        out[0] = new Target(target.entity, target.state, entry);
        return null;
    }

    // --- public API -------------------------------------------------------

    @Override
    public CooldownChange start(Entity entity, String id) {
        // Passes 0 through, so CooldownRules.duration decides what 0 yields for this definition.
        return start(entity, id, 0);
    }

    @Override
    public CooldownChange start(Entity entity, String id, int durationTicks) {
        // "operation" is the default cause; resolve turns it into "callback" when the call comes
        // from inside a callback.
        return start(entity, id, durationTicks, "operation");
    }

    /** The full start. Returns {@code 0 -> N} when it began, and the unchanged time when it was refused. */
    public CooldownChange start(Entity entity, String id, int durationTicks, String cause) {
        Target[] out = new Target[1];
        String failure = failureOf(entity, id, true, out);
        if (failure != null) return CooldownChange.failed(failure);
        Target t = out[0];

        CooldownState running = t.state.cooldown(id);
        int wanted = CooldownRules.duration(t.entry.definition(), durationTicks);
        CooldownState started = CooldownRules.startIfReady(running, wanted);
        // A null result means the cooldown is not ready. This is not a failure: it reports left ->
        // left, so equal values tell the caller nothing began.
        if (started == null) {
            int left = CooldownRules.remaining(running);
            return CooldownChange.of(left, left);
        }
        return begin(t, id, started, cause);
    }

    @Override
    public boolean startIfReady(Entity entity, String id) {
        return startIfReady(entity, id, 0);
    }

    @Override
    public boolean startIfReady(Entity entity, String id, int durationTicks) {
        return startIfReady(entity, id, durationTicks, "operation");
    }

    /** Starts the cooldown only when it is ready. Reports whether it began. */
    public boolean startIfReady(Entity entity, String id, int durationTicks, String cause) {
        Target[] out = new Target[1];
        // Every failure collapses to false and its reason is dropped. Unknown ids still warn once
        // through failureOf.
        if (failureOf(entity, id, true, out) != null) return false;
        Target t = out[0];

        CooldownState started = CooldownRules.startIfReady(t.state.cooldown(id),
                CooldownRules.duration(t.entry.definition(), durationTicks));
        if (started == null) return false;
        begin(t, id, started, cause);
        return true;
    }

    /** Starts a cooldown already checked to be ready, storing it where it ticks. */
    private CooldownChange begin(Target t, String id, CooldownState started, String cause) {
        // Must be read before putCooldown; after the put the state is never empty.
        boolean wasEmpty = t.state.isEmpty();
        t.state.putCooldown(id, t.entry.order(), started);
        int ticks = CooldownRules.remaining(started);
        // Always logged from 0, because begin only runs for a state that was not running.
        logChange(t.entity, id, 0, ticks, resolve(cause), null);
        // The first state stored on the entity is reported so it can be tracked.
        if (wasEmpty) onStateAdded.accept(t.entity);
        return CooldownChange.of(0, ticks);
    }

    @Override
    public CooldownChange restart(Entity entity, String id, int durationTicks) {
        return restart(entity, id, durationTicks, "operation");
    }

    /** Restarts the cooldown whether or not it is running. */
    public CooldownChange restart(Entity entity, String id, int durationTicks, String cause) {
        Target[] out = new Target[1];
        String failure = failureOf(entity, id, true, out);
        if (failure != null) return CooldownChange.failed(failure);
        Target t = out[0];

        CooldownState running = t.state.cooldown(id);
        // Captured before restartOrStart, because an in-place restart changes running itself.
        int before = CooldownRules.remaining(running);
        CooldownState result = CooldownRules.restartOrStart(running,
                CooldownRules.duration(t.entry.definition(), durationTicks));

        // A new state is stored as a fresh start; otherwise the running one was restarted in place.
        if (result != running) return begin(t, id, result, cause);

        // Only the in-place branch gets here, and running is already stored, so no put is needed.
        logChange(t.entity, id, before, CooldownRules.remaining(result), resolve(cause), null);
        return CooldownChange.of(before, CooldownRules.remaining(result));
    }

    @Override
    public CooldownChange extend(Entity entity, String id, int ticks) {
        return adjust(entity, id, ticks, false, "operation");
    }

    public CooldownChange extend(Entity entity, String id, int ticks, String cause) {
        return adjust(entity, id, ticks, false, cause);
    }

    @Override
    public CooldownChange reduce(Entity entity, String id, int ticks) {
        return adjust(entity, id, ticks, true, "operation");
    }

    public CooldownChange reduce(Entity entity, String id, int ticks, String cause) {
        return adjust(entity, id, ticks, true, cause);
    }

    /**
     * Lengthens or shortens a RUNNING cooldown's time. Fails when the cooldown
     * is not running or {@code ticks} is below 1; reducing it to zero ends it.
     */
    private CooldownChange adjust(Entity entity, String id, int ticks, boolean reduce, String cause) {
        Target[] out = new Target[1];
        String failure = failureOf(entity, id, true, out);
        if (failure != null) return CooldownChange.failed(failure);
        // Checked after failureOf, so an unknown id reports its own failure even when ticks is
        // also bad.
        if (ticks < 1) return CooldownChange.failed("ticks must be 1 or more, got " + ticks);

        Target t = out[0];
        CooldownState running = t.state.cooldown(id);
        // A stored state that is not running cannot be adjusted; only start or restart can begin
        // it.
        if (!CooldownRules.running(running)) {
            return CooldownChange.failed("cooldown " + id + " is not running on "
                    + t.entity.func_70005_c_());
        }

        // Read before reduce or extend, which change running in place.
        int before = CooldownRules.remaining(running);
        String resolved = resolve(cause);

        if (reduce) {
            if (CooldownRules.reduce(running, ticks)) {
                // Reduced down to zero: the cooldown is finished, not zeroed in
                // place, so its onEnded runs once it is gone.
                end(t.entity, t.state, t.entry.definition(), id, before, resolved, RemovalReason.REMOVED);
                return CooldownChange.of(before, 0);
            }
        } else {
            // Changes the stored state in place, so nothing is re-stored.
            CooldownRules.extend(running, ticks);
        }

        logChange(t.entity, id, before, CooldownRules.remaining(running), resolved, null);
        return CooldownChange.of(before, CooldownRules.remaining(running));
    }

    @Override
    public CooldownChange clear(Entity entity, String id) {
        return clear(entity, id, "operation");
    }

    /**
     * Clears a running cooldown outright and CALLS {@code onEnded} once it is
     * gone. Clearing one that is not running is not an error and finds nothing
     * to end.
     */
    public CooldownChange clear(Entity entity, String id, String cause) {
        Target[] out = new Target[1];
        String failure = failureOf(entity, id, true, out);
        if (failure != null) return CooldownChange.failed(failure);
        Target t = out[0];

        CooldownState running = t.state.cooldown(id);
        // Nothing is running, so it reports 0 -> 0, runs no onEnded and logs nothing.
        if (!CooldownRules.running(running)) return CooldownChange.of(0, 0);

        int before = CooldownRules.remaining(running);
        end(t.entity, t.state, t.entry.definition(), id, before, resolve(cause), RemovalReason.REMOVED);
        return CooldownChange.of(before, 0);
    }

    @Override
    public boolean isRunning(Entity entity, String id) {
        return CooldownRules.running(read(entity, id));
    }

    @Override
    public int remaining(Entity entity, String id) {
        return CooldownRules.remaining(read(entity, id));
    }

    @Nullable
    private CooldownState read(Entity entity, String id) {
        Target[] out = new Target[1];
        // On any failure read yields null, and CooldownRules.running and remaining receive that
        // null directly.
        if (failureOf(entity, id, false, out) != null) return null;
        return out[0].state.cooldown(id);
    }

    // --- per-tick and death passes ----------------------------------------

    /**
     * Counts every running cooldown down by one tick, and ends the ones that
     * reach zero with reason {@code EXPIRED}.
     */
    public void tick(EntityLivingBase entity, EntityState state) {
        // cooldowns() returns a copy, so end's removeCooldown does not disturb this loop.
        for (EntityState.CooldownSlot slot : state.cooldowns()) {
            DefinitionRegistry.CooldownEntry entry = registry.cooldown(slot.id);
            // Cooldowns with no registered definition stay stored but never count down. A slot
            // removed or replaced earlier in this pass no longer matches its stored state and is
            // skipped.
            if (entry == null || state.cooldown(slot.id) != slot.state
                    || !CooldownRules.tick(slot.state)) {
                continue;
            }
            // The tick that just reached zero took the last one, so 1 is logged as the time it had
            // before.
            end(entity, state, entry.definition(), slot.id, 1, "timer", RemovalReason.EXPIRED);
        }
    }

    /** Ends the cooldowns whose death rule does not let them survive the entity's death. */
    public void endOnDeath(EntityLivingBase entity, EntityState state, boolean player) {
        for (EntityState.CooldownSlot slot : state.cooldowns()) {
            DefinitionRegistry.CooldownEntry entry = registry.cooldown(slot.id);
            // Same guards as tick: unregistered ids and slots changed earlier in this pass are
            // left alone.
            if (entry == null || state.cooldown(slot.id) != slot.state) continue;
            CooldownDefinition def = entry.definition();
            // The player flag is passed on, so the same death rule can keep a cooldown on a player
            // and end it on any other entity.
            if (DeathRules.survivesDeath(def.deathRule(), player)) continue;
            end(entity, state, def, slot.id, CooldownRules.remaining(slot.state),
                    "death", RemovalReason.DEATH);
        }
    }

    /**
     * Removes ONE finished cooldown from the entity's state, recording the
     * removal and CALLING {@code onEnded}.
     *
     * @param before   the time it had, whatever cut it short
     * @param cause    who removed it
     * @param reason   why, as a callback says it
     */
    private void end(EntityLivingBase entity, EntityState state, CooldownDefinition def, String id,
                     int before, String cause, RemovalReason reason) {
        // Removed before logging and before onEnded, so the callback finds the cooldown gone and
        // can start it again.
        state.removeCooldown(id);
        logChange(entity, id, before, 0, cause, reason.text());

        // Without onEnded, the removal and log still happen; only the callback is skipped.
        if (def.onEnded() != null) {
            CooldownContext context = new CooldownContext(entity, id, reason.text());
            // onEnded runs through the callback runner's batch.
            callbacks.batch(() -> callbacks.run(KEY_PREFIX + id, "ended", () -> def.onEnded().onEnded(context)));
        }
    }

    private String resolve(String cause) {
        // Only the default cause is rewritten; an explicit cause passed by the caller is kept even
        // inside a callback.
        return callbacks.inCallback() && "operation".equals(cause) ? "callback" : cause;
    }

    private void logChange(EntityLivingBase entity, String id, int before, int after,
                           String cause, @Nullable String reason) {
        // Skips building the entity keys and label when the log is off.
        if (!log.isEnabled()) return;
        log.change(id, StatusOperations.entityKeys(entity), StatusOperations.entityLabel(entity), "cooldown",
                Integer.toString(before), Integer.toString(after), cause, reason);
    }
}
