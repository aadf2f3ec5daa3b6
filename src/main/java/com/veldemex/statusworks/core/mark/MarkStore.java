package com.veldemex.statusworks.core.mark;

import com.veldemex.statusworks.api.MarkResult;
import com.veldemex.statusworks.api.MarkService;
import com.veldemex.statusworks.api.MarkSnapshot;
import com.veldemex.statusworks.api.callback.MarkContext;
import com.veldemex.statusworks.api.definition.Contribution;
import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.MarkSide;
import com.veldemex.statusworks.core.callback.CallbackRunner;
import com.veldemex.statusworks.core.contribution.ContributionManager;
import com.veldemex.statusworks.core.contribution.ContributionValues;
import com.veldemex.statusworks.core.contribution.MarkContributions;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.diagnostic.DiagnosticLog;
import com.veldemex.statusworks.core.diagnostic.Warnings;
import com.veldemex.statusworks.core.rule.MarkLimits;
import com.veldemex.statusworks.core.rule.RemovalReason;
import com.veldemex.statusworks.core.state.EntityState;
import com.veldemex.statusworks.core.state.EntityTargets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.MapStorage;
import net.minecraftforge.common.DimensionManager;

/**
 * Owns source-target marks through the mark rules.
 *
 * <p>Every record notices partner changes itself: a loaded partner yields the entity, an unloaded
 * one a remembered name and an absent one the missing state. Dirty tracking keeps routine entity
 * load and unload cheap while every record is still rechecked within one re-check period.
 *
 * <p>All behaviour that runs mod callbacks happens inside {@link CallbackRunner#batch}; a record
 * is removed before its removal callback runs, so a callback may freely create or remove marks.
 */
public final class MarkStore implements MarkService, MarkContributions {

    static final String KEY_PREFIX = "mark:";

    /** A re-check period in ticks, the bound for changes Statusworks cannot observe. */
    static final int RECHECK_TICKS = 20;

    /** A gone participant's records end after this many ticks unless it is found again. */
    static final long GONE_GRACE_TICKS = 1;

    /**
     * A joining entity keeps this many ticks of grace, during which recorded mark contributions of
     * records with a missing partner are still passed through (see {@link #endJoinGraces}).
     */
    static final long JOIN_GRACE_TICKS = 40;

    private final DefinitionRegistry registry;
    private final CallbackRunner callbacks;
    private final ContributionManager contributions;
    private final DiagnosticLog log;
    private final Warnings warnings;
    private final Consumer<String> warn;

    @Nullable private MarkSavedData data;
    private final Set<UUID> dirty = new HashSet<>();
    private boolean recheckAll;
    private final Map<UUID, Long> pendingGone = new HashMap<>();
    /** Entities to reconcile during the next tick. */
    private final Map<EntityLivingBase, Boolean> reconcileNext = new IdentityHashMap<>();
    /** Joining entities by uuid, each with the tick its join grace ends. */
    private final Map<UUID, Joiner> joining = new HashMap<>();
    /**
     * The most recent server tick seen by {@link #tick}, so joins (which carry no tick) can
     * timestamp a join grace.
     */
    private long lastTick;

    /** A joining entity paired with the until-tick of its join grace. */
    private static final class Joiner {
        final EntityLivingBase entity;
        final long until;

        Joiner(EntityLivingBase entity, long until) { this.entity = entity; this.until = until; }
    }

    public MarkStore(DefinitionRegistry registry, CallbackRunner callbacks,
                     ContributionManager contributions, DiagnosticLog log,
                     Warnings warnings, Consumer<String> warn) {
        this.registry = registry;
        this.callbacks = callbacks;
        this.contributions = contributions;
        this.log = log;
        this.warnings = warnings;
        this.warn = warn;
    }

    /** Attaches to the overworld storage and requests a full re-check on the next tick. */
    public void load(World overworld) {
        MapStorage storage = overworld.func_175693_T();
        // Without storage, data stays null and every service call acts as if the server were not
        // running.
        if (storage == null) return;
        MarkSavedData loaded = (MarkSavedData) storage.func_75742_a(MarkSavedData.class, MarkSavedData.NAME);
        if (loaded == null) {
            loaded = new MarkSavedData();
            storage.func_75745_a(MarkSavedData.NAME, loaded);
        }
        this.data = loaded;

        for (String w : loaded.readWarnings) warn.accept("Statusworks: " + w);
        // Read warnings are cleared once they are reported, so a later load of the same data does
        // not repeat them.
        loaded.readWarnings.clear();

        // Drops records whose definitions are gone, and records past a lowered source-side limit:
        // counting from the newest, the oldest marks past the limit are dropped.
        int dropped = 0;
        int fitted = 0;
        Map<String, Integer> held = new HashMap<>();
        List<MarkRecord> all = loaded.records.all();
        // Walks the list from its end, so for each source and definition the records later in the
        // list are counted first and kept, and those nearer the start are the ones past the limit.
        // Removing r at index i leaves the lower indices still to be visited in place.
        for (int i = all.size() - 1; i >= 0; i--) {
            MarkRecord r = all.get(i);
            DefinitionRegistry.MarkEntry entry = registry.mark(r.id);
            if (entry == null) {
                loaded.records.remove(r);
                dropped++;
                continue;
            }
            int limit = entry.definition().targetLimit();
            // The count is kept per source uuid and definition id. With a limit of 2 and three
            // such records, the counts run 1, 2, 3, and only the third one met, the earliest in
            // the list, is dropped. A limit of -1 never drops anything.
            int count = held.merge(r.source + " " + r.id, 1, Integer::sum);
            if (limit != MarkDefinition.UNLIMITED && count > limit) {
                loaded.records.remove(r);
                fitted++;
            }
        }
        if (dropped > 0) {
            warn.accept("Statusworks: " + dropped + " saved mark(s) of definitions that no longer exist"
                        + " or are invalid were dropped");
        }
        if (fitted > 0) {
            warn.accept("Statusworks: " + fitted + " saved mark(s) over a lowered target limit were"
                        + " dropped, oldest first");
        }
        // The data is marked for saving only when loading changed it.
        if (dropped > 0 || fitted > 0) loaded.func_76185_a();

        // Cached entity references start empty, so the first tick resolves every record.
        recheckAll = true;
    }

    public void unload() {
        data = null;
        dirty.clear();
        pendingGone.clear();
        reconcileNext.clear();
        joining.clear();
    }

    @Nullable
    private MarkRecords records() {
        return data == null ? null : data.records;
    }

    /** Whether this entity is a source or target in any stored record. */
    public boolean participates(UUID entity) {
        MarkRecords records = records();
        return records != null && records.participates(entity);
    }

    // ---- connection driver ----

    /**
     * An entity (re)joined; its partners may be loaded already. A participant is rechecked, and a
     * participant or an entity holding saved mark contributions gets a join grace and is
     * reconciled on the next tick.
     */
    public void onJoin(EntityLivingBase entity, EntityState state) {
        MarkRecords records = records();
        if (records == null) return;
        UUID id = entity.func_110124_au();
        // A rejoin cancels any pending gone ending for this uuid.
        pendingGone.remove(id);
        boolean participant = records.participates(id);
        // Saved mark contributions may remain without any record left to explain them.
        boolean recorded = hasMarkContribution(state);
        if (participant) dirty.add(id);
        if (participant || recorded) {
            // The grace ends on the first tick after lastTick + JOIN_GRACE_TICKS. For example, a
            // join seen after tick 100 keeps its grace through tick 140 and loses it on tick 141.
            joining.put(id, new Joiner(entity, lastTick + JOIN_GRACE_TICKS));
            // IdentityHashMap keys by object, so a new entity object with the same uuid, such as
            // after a respawn, is queued as its own entry.
            reconcileNext.put(entity, Boolean.TRUE);
        }
    }

    /** Whether the state already holds a mark contribution. */
    private static boolean hasMarkContribution(EntityState state) {
        for (String key : state.contributions().entries().keySet()) {
            if (ContributionValues.isMarkKey(key)) return true;
        }
        return false;
    }

    public void participantLeft(UUID entity) {
        if (participates(entity)) dirty.add(entity);
    }

    public void participantGone(UUID entity, long serverTick) {
        if (participates(entity)) pendingGone.put(entity, serverTick);
    }

    /** A participant died; marks that survive death are rechecked, the rest end. */
    public void onDeath(EntityLivingBase entity) {
        MarkRecords records = records();
        if (records == null || !records.participates(entity.func_110124_au())) return;
        UUID id = entity.func_110124_au();
        boolean player = entity instanceof EntityPlayer;
        callbacks.batch(() -> {
            for (MarkRecord r : records.involving(id)) {
                MarkDefinition def = definition(r);
                // The second argument tells MarkLimits whether the dead entity is this record's
                // source rather than its target.
                if (def != null && MarkLimits.survivesDeath(def, r.source.equals(id), player)) {
                    dirty.add(id);
                } else {
                    end(r, RemovalReason.DEATH, "death");
                }
            }
        });
    }

    /** A world unloaded; the entities may still be alive elsewhere, so every record is rechecked. */
    public void onWorldUnload(World world) {
        recheckAll = true;
    }

    // ---- tick ----

    /** Ends gone records, rechecks, reconciles changed entities and advances every record. */
    public void tick(long serverTick) {
        lastTick = serverTick;
        MarkRecords records = records();
        if (records == null) return;
        // With no records and nothing to reconcile, queued state is dropped and no batch runs.
        if (records.isEmpty() && reconcileNext.isEmpty()) {
            pendingGone.clear();
            dirty.clear();
            joining.clear();
            recheckAll = false;
            return;
        }

        callbacks.batch(() -> {
            endGone(records, serverTick);

            // The queue is copied and cleared first, so joins that arrive while this batch runs
            // callbacks are reconciled on the next tick instead of mid-pass.
            Map<EntityLivingBase, Boolean> changed = new IdentityHashMap<>(reconcileNext);
            reconcileNext.clear();
            // A full pass runs on every tick divisible by RECHECK_TICKS (0, 20, 40, ...) or when
            // one was requested. Other ticks recheck only records involving a dirty uuid.
            if (recheckAll || serverTick % RECHECK_TICKS == 0) {
                for (MarkRecord r : records.all()) recheck(r, changed);
            } else if (!dirty.isEmpty()) {
                // Dirty is iterated over a copy because callbacks run from recheck may add to it.
                for (UUID id : new ArrayList<>(dirty)) {
                    for (MarkRecord r : records.involving(id)) recheck(r, changed);
                }
            }
            recheckAll = false;
            dirty.clear();
            // Graces that run out are queued before the reconcile loop. Their entities are then
            // reconciled in the same tick, and collect no longer passes their recorded
            // contributions.
            endJoinGraces(serverTick, changed);
            for (EntityLivingBase e : changed.keySet()) reconcile(e);

            // Advancing comes last, after this tick's activity changes and reconciles, so timers
            // run on the current active flags.
            for (MarkRecord r : records.all()) advance(r);
        });

        // Ages and timers change every tick while records exist, so the saved data is marked for
        // saving each time.
        if (!records.isEmpty() && data != null) data.func_76185_a();
    }

    /** Ends join graces whose time has run out and queues their entities for a reconcile. */
    private void endJoinGraces(long serverTick, Map<EntityLivingBase, Boolean> changed) {
        if (joining.isEmpty()) return;
        Iterator<Joiner> it = joining.values().iterator();
        while (it.hasNext()) {
            Joiner j = it.next();
            if (serverTick <= j.until) continue;
            it.remove();
            changed.put(j.entity, Boolean.TRUE);
        }
    }

    private void endGone(MarkRecords records, long serverTick) {
        if (pendingGone.isEmpty()) return;
        Iterator<Map.Entry<UUID, Long>> it = pendingGone.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            // With GONE_GRACE_TICKS of 1, a participant gone at tick 500 is checked on tick 501.
            // If it is found again by then, the entry is dropped without ending anything.
            if (serverTick - e.getValue() < GONE_GRACE_TICKS) continue;
            it.remove();
            if (find(e.getKey()) != null) continue;
            for (MarkRecord r : records.involving(e.getKey())) end(r, RemovalReason.GONE, "timer");
        }
    }

    /**
     * Recomputes one record's reachability and activity, queueing both partners if the activity
     * changes or an active record's partner references change.
     */
    private void recheck(MarkRecord r, Map<EntityLivingBase, Boolean> changed) {
        // Records ended earlier in this batch are skipped.
        if (r.ended) return;
        MarkDefinition def = definition(r);
        if (def == null) return;

        // The old references are kept to detect a new entity object while the activity stays the
        // same.
        EntityLivingBase oldSource = r.sourceEntity;
        EntityLivingBase oldTarget = r.targetEntity;
        EntityLivingBase s = find(r.source);
        EntityLivingBase t = find(r.target);
        r.sourceEntity = s;
        r.targetEntity = t;
        // A remembered name only updates while the partner is actually loaded.
        if (s != null) r.sourceName = s.func_70005_c_();
        if (t != null) r.targetName = t.func_70005_c_();

        // A partner that is found but fails func_70089_S counts as not loaded.
        boolean sourceLoaded = s != null && s.func_70089_S();
        boolean targetLoaded = t != null && t.func_70089_S();
        // World objects are compared by reference. The distance is only computed when both
        // partners are loaded in the same world and is 0 otherwise.
        boolean sameWorld = sourceLoaded && targetLoaded && s.field_70170_p == t.field_70170_p;
        boolean now = MarkLimits.active(def, sourceLoaded, targetLoaded, sameWorld,
                                        sameWorld ? s.func_70068_e(t) : 0);
        // A partner absent from every world.
        r.partnerMissing = s == null || t == null;

        if (now != r.active) {
            setActive(r, def, now);
            markChanged(changed, s);
            markChanged(changed, t);
        } else if (now && (s != oldSource || t != oldTarget)) {
            // A new entity object while active (e.g. a respawn or a dimension hop): the source tick
            // baseline restarts and both partners are reconciled.
            r.lastSourceTicks = s.field_70173_aa;
            markChanged(changed, s);
            markChanged(changed, t);
        }
    }

    private static void markChanged(Map<EntityLivingBase, Boolean> changed, @Nullable EntityLivingBase entity) {
        if (entity != null) changed.put(entity, Boolean.TRUE);
    }

    private void setActive(MarkRecord r, MarkDefinition def, boolean active) {
        r.active = active;
        if (active) {
            // The inactive timer restarts on every activation, so a timeout counts only from the
            // latest deactivation.
            r.inactiveTicks = 0;
            // Baselining here keeps ticks that passed while inactive from counting as age.
            if (r.sourceEntity != null) r.lastSourceTicks = r.sourceEntity.field_70173_aa;
        }
        if (log.isEnabled()) {
            log.note("mark-activity def=" + r.id
                     + " source=" + r.sourceName + " target=" + r.targetName + " active=" + active
                     + " remaining=" + remainingText(r));
        }
        MarkContext context = context(r, null);
        if (active && def.onActive() != null) {
            callbacks.run(KEY_PREFIX + r.id, "active", () -> def.onActive().onActive(context));
        } else if (!active && def.onInactive() != null) {
            callbacks.run(KEY_PREFIX + r.id, "inactive", () -> def.onInactive().onInactive(context));
        }
    }

    private void advance(MarkRecord r) {
        if (r.ended) return;
        MarkDefinition def = definition(r);
        // The record is left for advance to end, because recheck never runs callbacks for a
        // missing definition.
        if (def == null) {
            // A record whose definition no longer resolves can never fire again.
            end(r, RemovalReason.INVALID, "load");
            return;
        }
        if (!r.active) {
            // Unlike age, the inactive count steps every server tick, whether or not either
            // partner ticks.
            r.inactiveTicks++;
            if (MarkLimits.timedOut(def, r.inactiveTicks)) end(r, RemovalReason.INACTIVE_TIMEOUT, "timer");
            return;
        }
        EntityLivingBase s = r.sourceEntity;
        EntityLivingBase t = r.targetEntity;
        if (s == null || t == null || !s.func_70089_S() || !t.func_70089_S()) {
            return; // the next recheck resolves reachability or the removed state
        }
        // Age counts source ticks, so a source that does not tick pauses the mark instead of aging it.
        if (s.field_70173_aa == r.lastSourceTicks) return;
        r.lastSourceTicks = s.field_70173_aa;
        // The interval test uses the age before this step's increment, so a mark can fire at age
        // 0.
        if (def.onInterval() != null && MarkLimits.intervalDue(def, r.age)) {
            MarkContext context = context(r, null);
            callbacks.run(KEY_PREFIX + r.id, "interval", () -> def.onInterval().onInterval(context));
            // The interval callback may have ended this record, and an ended record must not age
            // or end again.
            if (r.ended) return;
        }
        r.age++;
        if (MarkLimits.expired(r.age, r.endAge)) end(r, RemovalReason.EXPIRED, "timer");
    }

    // ---- public service ----

    @Override
    public MarkResult mark(Entity source, Entity target, String id) {
        return mark(source, target, id, 0, "operation");
    }

    @Override
    public MarkResult mark(Entity source, Entity target, String id, int ticks) {
        return mark(source, target, id, ticks, "operation");
    }

    /** The internal mark creation with the operation cause for the diagnostic log. */
    public MarkResult mark(Entity source, Entity target, String id, int ticks, String cause) {
        MarkRecords records = records();
        if (records == null) return MarkResult.rejected("marks are available only while the server runs");
        if (data.newer != null) return MarkResult.rejected("the saved marks come from a newer Statusworks"
                                                           + " and are read-only");

        EntityTargets.Checked s = EntityTargets.check(source, true);
        if (s.failure != null) return MarkResult.rejected("source: " + s.failure);
        EntityTargets.Checked t = EntityTargets.check(target, true);
        if (t.failure != null) return MarkResult.rejected("target: " + t.failure);
        EntityLivingBase src = s.entity;
        EntityLivingBase tgt = t.entity;
        if (src.func_110124_au().equals(tgt.func_110124_au())) {
            return MarkResult.rejected("an entity cannot mark itself");
        }
        MarkDefinition def = lookup(id);
        if (def == null) return MarkResult.rejected(unknownText(id));

        String resolved = resolve(cause);
        // A one-slot array carries the result out of the batch lambda.
        MarkResult[] result = new MarkResult[1];
        callbacks.batch(() -> {
            MarkRecord existing = records.find(id, src.func_110124_au(), tgt.func_110124_au());
            List<MarkRecord> held = records.ofSource(src.func_110124_au(), id);
            // The duration is resolved once and serves a refresh, a replacement or a new record
            // alike.
            int duration = MarkLimits.duration(def, ticks);
            switch (MarkLimits.decide(def, existing != null, held.size())) {
                case REFRESH: {
                    String before = describeChange(existing);
                    existing.endAge = MarkLimits.refresh(def, existing.age, existing.endAge, duration);
                    logChange(existing, before, describeChange(existing), resolved, null);
                    result[0] = MarkResult.refreshed();
                    break;
                }
                case REJECT:
                    result[0] = MarkResult.rejected("the source already marks " + held.size()
                                                    + " of at most " + def.targetLimit() + " targets and"
                                                    + " the definition rejects more");
                    break;
                case REPLACE_OLDEST: {
                    // The first record in held is the one replaced.
                    MarkRecord oldest = held.get(0);
                    // The old record ends before the new one is created, so its removal callback
                    // runs first and the source holds no more than the limit when the new record
                    // is added.
                    end(oldest, RemovalReason.REPLACED, resolved);
                    create(records, def, src, tgt, duration, resolved);
                    // The result names the uuid of the target whose mark was replaced.
                    result[0] = MarkResult.replaced(oldest.target);
                    break;
                }
                default:
                    create(records, def, src, tgt, duration, resolved);
                    result[0] = MarkResult.created();
                    break;
            }
        });
        data.func_76185_a();
        return result[0];
    }

    private void create(MarkRecords records, MarkDefinition def, EntityLivingBase s, EntityLivingBase t,
                        int duration, String cause) {
        MarkRecord r = new MarkRecord(def.id(), s.func_110124_au(), t.func_110124_au(),
                                      records.takeOrder(), s.func_70005_c_(), t.func_70005_c_());
        // A new record starts at age 0, so its end age comes from the duration alone.
        r.endAge = MarkLimits.endAge(0L, duration);
        r.sourceEntity = s;
        r.targetEntity = t;
        r.lastSourceTicks = s.field_70173_aa;
        boolean sameWorld = s.field_70170_p == t.field_70170_p;
        // Both partners passed the entity checks, so each side counts as loaded here.
        r.active = MarkLimits.active(def, true, true, sameWorld, sameWorld ? s.func_70068_e(t) : 0);
        // The record is added before onApplied runs, so the callback finds it in the store.
        records.add(r);
        logChange(r, "none", describeChange(r), cause, null);
        if (def.onApplied() != null) {
            MarkContext context = context(r, null);
            callbacks.run(KEY_PREFIX + r.id, "applied", () -> def.onApplied().onApplied(context));
        }
        // Only an active record changes contributions, so an inactive new record needs no
        // reconcile.
        if (r.active) {
            reconcile(s);
            reconcile(t);
        }
    }

    @Override
    public boolean unmark(Entity source, Entity target, String id) {
        return unmark(source, target, id, "operation");
    }

    /** The internal unmark with the operation cause for the diagnostic log. */
    public boolean unmark(Entity source, Entity target, String id, String cause) {
        MarkRecords records = records();
        EntityTargets.Checked s = EntityTargets.check(source, false);
        EntityTargets.Checked t = EntityTargets.check(target, false);
        if (records == null || s.failure != null || t.failure != null || lookup(id) == null) return false;
        MarkRecord r = records.find(id, s.entity.func_110124_au(), t.entity.func_110124_au());
        if (r == null) return false;
        String resolved = resolve(cause);
        callbacks.batch(() -> end(r, RemovalReason.REMOVED, resolved));
        return true;
    }

    @Override
    public int clearSource(Entity source, String id) {
        return clear(source, id, true, "operation");
    }

    @Override
    public int clearTarget(Entity target, String id) {
        return clear(target, id, false, "operation");
    }

    /** Ends the entity's marks of one definition as source or as target and returns how many. */
    public int clear(Entity entity, String id, boolean asSource, String cause) {
        MarkRecords records = records();
        EntityTargets.Checked e = EntityTargets.check(entity, false);
        if (records == null || e.failure != null || lookup(id) == null) return 0;
        UUID uuid = e.entity.func_110124_au();
        // The count returned is the size of this list as taken before any removal callback runs.
        List<MarkRecord> list = asSource ? records.ofSource(uuid, id) : records.ofTarget(uuid, id);
        String resolved = resolve(cause);
        callbacks.batch(() -> {
            for (MarkRecord r : list) end(r, RemovalReason.REMOVED, resolved);
        });
        return list.size();
    }

    private void end(MarkRecord r, RemovalReason reason, String cause) {
        // Ending is idempotent, because a callback may try to end a record that is already ending.
        if (r.ended) return;
        MarkRecords records = records();
        if (records == null) return;
        // Ended is set before the removal and the callback run, so a re-entrant end, recheck or
        // advance on this record returns at once. A removal callback may create or remove other
        // marks, including marks between the same partners.
        r.ended = true;
        // The description is taken before removal so the log shows the state that ended.
        String before = describeChange(r);
        // The record leaves the store before its removal callback runs, so the callback and the
        // reconciles below see the store without it.
        records.remove(r);
        if (data != null) data.func_76185_a();
        logChange(r, before, "none", cause, reason.text());

        // The partners serve the removal callback and the reconcile of both sides; a stale cached
        // reference falls back to a lookup by uuid.
        EntityLivingBase s = loaded(r.sourceEntity, r.source);
        EntityLivingBase t = loaded(r.targetEntity, r.target);
        MarkDefinition def = definition(r);
        if (def != null && def.onRemoved() != null) {
            MarkContext context = new MarkContext(r.id, r.source, r.target, s, t, reason.text());
            callbacks.run(KEY_PREFIX + r.id, "removed", () -> def.onRemoved().onRemoved(context));
        }
        // Both sides are reconciled after the callback, so any marks the callback created or
        // removed are counted in the same reconcile.
        reconcile(s);
        reconcile(t);
    }

    @Override
    public boolean isMarked(Entity source, Entity target, String id) {
        MarkRecords records = records();
        EntityTargets.Checked s = EntityTargets.check(source, false);
        EntityTargets.Checked t = EntityTargets.check(target, false);
        return records != null && s.failure == null && t.failure == null && lookup(id) != null
               && records.find(id, s.entity.func_110124_au(), t.entity.func_110124_au()) != null;
    }

    @Override
    public List<MarkSnapshot> targets(Entity source, String id) {
        return snapshots(source, id, true);
    }

    @Override
    public List<MarkSnapshot> sources(Entity target, String id) {
        return snapshots(target, id, false);
    }

    @Override
    public List<EntityLivingBase> targetEntities(Entity source, String id) {
        return loadedOthers(snapshots(source, id, true));
    }

    @Override
    public List<EntityLivingBase> sourceEntities(Entity target, String id) {
        return loadedOthers(snapshots(target, id, false));
    }

    @Override
    public int targetCount(Entity source, String id) {
        return snapshots(source, id, true).size();
    }

    @Override
    public int sourceCount(Entity target, String id) {
        return snapshots(target, id, false).size();
    }

    private List<MarkSnapshot> snapshots(Entity entity, String id, boolean asSource) {
        List<MarkSnapshot> out = new ArrayList<>();
        MarkRecords records = records();
        EntityTargets.Checked e = EntityTargets.check(entity, false);
        if (records == null || e.failure != null || lookup(id) == null) return out;
        UUID uuid = e.entity.func_110124_au();
        for (MarkRecord r : asSource ? records.ofSource(uuid, id) : records.ofTarget(uuid, id)) {
            // The other partner is looked up live and is null when it is not loaded. The inactive
            // count is reported as 0 while the record is active.
            out.add(new MarkSnapshot(r.id, r.source, r.target,
                                     find(asSource ? r.target : r.source),
                                     r.active, MarkLimits.remaining(r.age, r.endAge),
                                     r.active ? 0 : r.inactiveTicks));
        }
        return out;
    }

    private static List<EntityLivingBase> loadedOthers(List<MarkSnapshot> snapshots) {
        List<EntityLivingBase> out = new ArrayList<>();
        for (MarkSnapshot s : snapshots) {
            if (s.other() != null) out.add(s.other());
        }
        return out;
    }

    /** The records in or out of an entity as diagnostic lines. */
    public List<String> describe(UUID entity) {
        List<String> out = new ArrayList<>();
        MarkRecords records = records();
        if (records == null) return out;
        for (MarkRecord r : records.asSource(entity)) {
            out.add("mark " + r.id + " target=" + r.targetName + " " + state(r));
        }
        for (MarkRecord r : records.asTarget(entity)) {
            out.add("marked-by " + r.id + " source=" + r.sourceName + " " + state(r));
        }
        return out;
    }

    private static String state(MarkRecord r) {
        return "active=" + r.active
               + " remaining=" + remainingText(r)
               + " inactive=" + (r.active ? 0 : r.inactiveTicks)
               + " age=" + r.age
               + " order=" + r.order;
    }

    /** The records in or out of an entity as read-only views. */
    public List<MarkView> views(UUID entity) {
        List<MarkView> out = new ArrayList<>();
        MarkRecords records = records();
        if (records == null) return out;
        for (MarkRecord r : records.asSource(entity)) {
            out.add(new MarkView(r.id, true, r.target, r.targetName,
                                 MarkLimits.remaining(r.age, r.endAge), r.active));
        }
        for (MarkRecord r : records.asTarget(entity)) {
            out.add(new MarkView(r.id, false, r.source, r.sourceName,
                                 MarkLimits.remaining(r.age, r.endAge), r.active));
        }
        return out;
    }

    // ---- particle link view ----

    /** One active link, carrying only what a renderer needs. */
    public static final class ParticleLink {
        public final String id;
        public final UUID source;
        public final EntityLivingBase target;
        public final int remaining;

        ParticleLink(String id, UUID source, EntityLivingBase target, int remaining) {
            this.id = id;
            this.source = source;
            this.target = target;
            this.remaining = remaining;
        }
    }

    /** Active links whose definitions pass the given particle test and whose target is loaded. */
    public List<ParticleLink> particleLinks(Predicate<String> withParticles) {
        List<ParticleLink> out = new ArrayList<>();
        MarkRecords records = records();
        if (records == null) return out;
        for (MarkRecord r : records.all()) {
            if (!r.active || !withParticles.test(r.id)) continue;
            EntityLivingBase target = loaded(r.targetEntity, r.target);
            if (target != null) {
                out.add(new ParticleLink(r.id, r.source, target, MarkLimits.remaining(r.age, r.endAge)));
            }
        }
        return out;
    }

    public int size() {
        MarkRecords records = records();
        return records == null ? 0 : records.size();
    }

    // ---- contributions ----

    @Override
    public void collect(EntityLivingBase entity, BiConsumer<String, Contribution> out) {
        MarkRecords records = records();
        if (records == null) return;
        UUID id = entity.func_110124_au();
        // A joining entity also keeps the recorded contributions of its inactive records whose
        // partner is missing.
        Map<String, ?> recorded = null;
        // Recorded keys are read only for a joining entity. A joiner without state gets an empty
        // map, so its inactive records pass nothing while recorded is still non-null.
        if (joining.containsKey(id)) {
            EntityState state = entity.getCapability(EntityState.CAPABILITY, null);
            recorded = state == null ? Collections.emptyMap() : state.contributions().entries();
        }
        for (MarkRecord r : records.asSource(id)) add(r, MarkSide.SOURCE, recorded, out);
        for (MarkRecord r : records.asTarget(id)) add(r, MarkSide.TARGET, recorded, out);
    }

    private void add(MarkRecord r, MarkSide side, @Nullable Map<String, ?> recorded,
                     BiConsumer<String, Contribution> out) {
        // An inactive record only contributes for a joining entity while a partner is missing,
        // and then only the keys the entity already holds.
        if (!r.active && (recorded == null || !r.partnerMissing)) return;
        MarkDefinition def = definition(r);
        if (def == null) return;
        List<Contribution> list = def.contributions(side);
        String[] keys = r.keys(side, list.size());
        for (int i = 0; i < list.size(); i++) {
            if (r.active || recorded.containsKey(keys[i])) out.accept(keys[i], list.get(i));
        }
    }

    /** Reconciles the contributions of a server-side entity. */
    private void reconcile(@Nullable EntityLivingBase entity) {
        // Entities without a world, or whose world has field_72995_K set, are skipped. Only
        // server-side entities are reconciled.
        if (entity == null || entity.field_70170_p == null || entity.field_70170_p.field_72995_K) return;
        EntityState state = entity.getCapability(EntityState.CAPABILITY, null);
        if (state != null) contributions.reconcile(entity, state);
    }

    // ---- helpers ----

    /** Finds a living entity that is not dead by uuid across the loaded server worlds. */
    @Nullable
    static EntityLivingBase find(UUID id) {
        // Every loaded server world is scanned and the first live match wins. An entity flagged
        // field_70128_L is treated as absent.
        for (WorldServer world : DimensionManager.getWorlds()) {
            Entity e = world.func_175733_a(id);
            if (e instanceof EntityLivingBase && !e.field_70128_L) {
                return (EntityLivingBase) e;
            }
        }
        return null;
    }

    @Nullable
    private static EntityLivingBase loaded(@Nullable EntityLivingBase cached, UUID id) {
        if (cached != null && !cached.field_70128_L && cached.field_70170_p != null) return cached;
        return find(id);
    }

    @Nullable
    private MarkDefinition definition(MarkRecord r) {
        DefinitionRegistry.MarkEntry entry = registry.mark(r.id);
        return entry == null ? null : entry.definition();
    }

    @Nullable
    private MarkDefinition lookup(@Nullable String id) {
        if (id == null) return null;
        DefinitionRegistry.MarkEntry entry = registry.mark(id);
        if (entry == null) {
            // Warnings are keyed by id, so each unknown id is reported once and later lookups stay
            // silent.
            warnings.once(KEY_PREFIX + id, "Statusworks: " + unknownText(id));
            return null;
        }
        return entry.definition();
    }

    private String unknownText(@Nullable String id) {
        if (id == null) return "definition id is null";
        return registry.isInvalidMark(id)
               ? "mark " + id + " is disabled because its definition is invalid"
               : "no mark is registered with id " + id;
    }

    private MarkContext context(MarkRecord r, @Nullable String reason) {
        return new MarkContext(r.id, r.source, r.target,
                               loaded(r.sourceEntity, r.source), loaded(r.targetEntity, r.target), reason);
    }

    private String resolve(String cause) {
        // An operation started from inside a callback is logged with cause "callback" instead.
        // Other causes pass through unchanged.
        return callbacks.inCallback() && "operation".equals(cause) ? "callback" : cause;
    }

    private static String remainingText(MarkRecord r) {
        int remaining = MarkLimits.remaining(r.age, r.endAge);
        // A negative remaining value is shown as "none".
        return remaining < 0 ? "none" : Integer.toString(remaining);
    }

    private static String describeChange(MarkRecord r) {
        return "target=" + r.targetName + "/remaining=" + remainingText(r) + "/active=" + r.active;
    }

    private void logChange(MarkRecord r, String before, String after, String cause,
                           @Nullable String reason) {
        if (log.isEnabled()) {
            log.change(r.id, new String[]{r.sourceName, r.source.toString(),
                                          r.targetName, r.target.toString()},
                       r.sourceName, "mark", before, after, cause, reason);
        }
    }
}
