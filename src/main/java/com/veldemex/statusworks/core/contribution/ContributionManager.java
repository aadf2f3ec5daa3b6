package com.veldemex.statusworks.core.contribution;

import com.veldemex.statusworks.api.ContributionService;
import com.veldemex.statusworks.api.contribution.ContributionGroup;
import com.veldemex.statusworks.api.contribution.ContributionGroupType;
import com.veldemex.statusworks.api.contribution.ContributionType;
import com.veldemex.statusworks.api.contribution.GroupAvailability;
import com.veldemex.statusworks.api.definition.Contribution;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.core.callback.CallbackRunner;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.diagnostic.DiagnosticLog;
import com.veldemex.statusworks.core.diagnostic.ErrorCounts;
import com.veldemex.statusworks.core.diagnostic.Numbers;
import com.veldemex.statusworks.core.diagnostic.Warnings;
import com.veldemex.statusworks.core.state.EntityState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraftforge.common.DimensionManager;

/**
 * Keeps one entity consistent with its status and pool state. The desired
 * set of contributions is computed from counters, pool levels and marks,
 * the applied set is stored in the capability, and both are reconciled
 * whenever relevant state changes. Attribute contributions become
 * attribute modifiers; value contributions are delivered as notices to
 * their contribution type.
 */
public final class ContributionManager implements ContributionService {

    private final DefinitionRegistry registry;
    private final ContributionTypeRegistry types;
    private final CallbackRunner callbacks;
    private final DiagnosticLog log;
    private final Warnings warnings;
    /** Repeat-pass bounding, see {@link PassSerializer}. */
    private final PassSerializer<EntityLivingBase> passes =
            new PassSerializer<>(this::passLimitReached,
                    this::deferredPassesRun);
    /**
     * Starts as NONE so desired() works before setMarks is called.
     */
    private MarkContributions marks = MarkContributions.NONE;
    /** The contribution type notified most recently, for the warning. */
    private String lastNoticeType = "none";

    /** The group-contribution gate and its failure handling, see
     *  {@link GroupBoundary}. */
    private final GroupBoundary<EntityLivingBase> groups;

    public ContributionManager(DefinitionRegistry registry,
            ContributionTypeRegistry types, CallbackRunner callbacks,
            DiagnosticLog log, Warnings warnings,
            ErrorCounts errorCounts,
            BiConsumer<String, Throwable> errorLog) {
        this.registry = registry;
        this.types = types;
        this.callbacks = callbacks;
        this.log = log;
        this.warnings = warnings;
        this.groups = new GroupBoundary<>(new GroupSide(), errorCounts,
                errorLog, warnings::warn, log::isEnabled, log::note);
    }

    public void setMarks(MarkContributions marks) {
        this.marks = marks;
    }

    /**
     * The contributions the live state implies: each active status' and
     * pool's contributions plus all marks.
     */
    Map<String, Applied> desired(EntityLivingBase entity, EntityState state) {
        // Insertion order is statuses, then pools, then marks. A later put under an existing key
        // replaces the earlier value.
        Map<String, Applied> out = new LinkedHashMap<>(4);

        for (EntityState.StatusSlot slot : state.statuses()) {
            DefinitionRegistry.Entry entry = registry.status(slot.id);
            int total = slot.state.total();
            // An unregistered status or a zero total adds nothing, so any entries it had applied
            // are removed by the next diff.
            if (entry == null || total <= 0) {
                continue;
            }
            List<Contribution> list = entry.definition().contributions();
            for (int i = 0; i < list.size(); i++) {
                want(out, entity, ContributionValues.key("status",
                        slot.id, i), list.get(i),
                        ContributionValues.forStatus(list.get(i), total));
            }
        }

        for (EntityState.PoolSlot slot : state.pools()) {
            DefinitionRegistry.PoolEntry entry = registry.pool(slot.id);
            if (entry == null) {
                continue;
            }
            PoolDefinition def = entry.definition();
            List<Contribution> list = def.contributions();
            for (int i = 0; i < list.size(); i++) {
                want(out, entity, ContributionValues.key("pool",
                        slot.id, i), list.get(i),
                        ContributionValues.forPool(list.get(i),
                                slot.state.amount(), slot.state.capacity(),
                                def.updateStep()));
            }
        }

        // Marks come last, so a mark key equal to an earlier key wins.
        marks.collect(entity, (key, c) -> want(out, entity, key, c, c.value()));
        return out;
    }

    private void want(Map<String, Applied> out, EntityLivingBase entity,
            String key, Contribution c, double value) {
        // Attribute contributions are always wanted; whether the entity has the attribute only
        // shows when applying. A value contribution is wanted only while its type applies, so a
        // type that stops applying, or fails the question, has its entry removed.
        if (c.isAttribute()) {
            out.put(key, new Applied(true, c.target(),
                    ContributionValues.operation(c.operation()), value));
        } else if (appliesTo(c.target(), entity)) {
            out.put(key, new Applied(false, c.target(), -1, value));
        }
    }

    /**
     * The applies_to test, shielded through the callback runner (a failing
     * question counts as "does not apply").
     */
    private boolean appliesTo(String typeId, EntityLivingBase entity) {
        ContributionType type = types.type(typeId);
        // An unregistered type never applies.
        return type != null && callbacks.ask("type:" + typeId, "applies_to",
                () -> type.appliesTo(entity), false);
    }

    /**
     * Makes the applied state equal the desired state.
     */
    public void reconcile(EntityLivingBase entity, EntityState state) {
        reconcile(entity, state, false);
    }

    private void reconcile(EntityLivingBase entity, EntityState state,
            boolean verify) {
        // a request made while a pass runs is answered by a later,
        // non-verifying pass, see PassSerializer
        passes.request(entity, () -> pass(entity, state, verify),
                () -> pass(entity, state, false));
    }

    /** Starts a new server tick for the pass limit. */
    public void beginServerTick() {
        passes.nextTick();
    }

    /** Runs passes parked at the tick limit for entities that are still
     *  loaded. */
    public void runDeferredPasses() {
        passes.runDeferred(ContributionManager::stillHere);
    }

    /**
     * One refresh, run through the group boundary.
     */
    private void pass(EntityLivingBase entity, EntityState state,
            boolean verify) {
        groups.update(entity, () -> commitAndNotify(entity, state, verify));
    }

    /**
     * The actual refresh, executed by {@link GroupBoundary}: rebuilds the
     * applied state, fires the type notices and adjusts the health.
     * With {@code verify} the record is also compared when it already
     * equals the desired state, and attribute modifiers missing from the
     * entity are applied again.
     */
    private void commitAndNotify(EntityLivingBase entity, EntityState state,
            boolean verify) {
        ContributionRecord record = state.contributions();
        Map<String, Applied> desired = desired(entity, state);

        // Checked before the verify test, so a verifying pass with nothing recorded and nothing
        // wanted also does no work.
        if (desired.isEmpty() && record.isEmpty()) {
            return; // nothing was ever applied
        }
        // A verifying pass continues even when the maps are equal, to find modifiers missing from
        // the entity.
        if (!verify && desired.equals(record.entries())) {
            return; // nothing changed
        }
        // Snapshot of the record before this pass. The loops below change the record but still
        // read old values from here.
        Map<String, Applied> applied = new LinkedHashMap<>(record.entries());

        // Without verify every recorded entry counts as present, so only missing or changed
        // entries are applied.
        ContributionPlan plan = ContributionPlan.diff(desired, applied,
                key -> !verify || present(entity, key, applied.get(key)));
        if (plan.isEmpty()) {
            return;
        }
        groups.commit(entity, touchedTypes(plan, desired, applied), () -> {
        List<Runnable> notices = new ArrayList<>();
        // Taken before any modifier changes, so HealthPolicy sees both the old and the new
        // maximum.
        double oldMax = entity.func_110138_aP();
        // Removals run before applies. A key whose slot changed is in both lists, and its old
        // modifier or end notice must go first.
        for (String key : plan.remove) {
            Applied old = applied.get(key);
            if (old.attribute) {
                removeModifier(entity, key, old);
            } else {
                notices.add(() -> notifyEnd(entity, key, old));
            }
            record.remove(key);
            logChange(entity, key, Numbers.format(old.value), "none");
        }
        for (String key : plan.apply) {
            Applied want = desired.get(key);
            // Read after the removals, so a key removed above because its slot changed logs "none"
            // as its old value.
            Applied old = record.entries().get(key);
            // A failed apply also drops the record entry, so the record never claims a modifier
            // this pass could not add.
            if (want.attribute && !applyModifier(entity, key, want)) {
                record.remove(key);
                continue; // attribute does not exist on this entity
            }
            record.put(key, want);
            if (!want.attribute) {
                notices.add(() -> notifyValue(entity, key, want));
            }
            logChange(entity, key, old == null ? "none"
                            : Numbers.format(old.value),
                    Numbers.format(want.value));
        }
        float health = HealthPolicy.afterMaxChange(
                entity.func_110143_aJ(), oldMax, entity.func_110138_aP());
        // Health is only set when HealthPolicy returns a different value.
        if (health != entity.func_110143_aJ()) {
            entity.func_70606_j(health);
        }
        // all notices after the record and health are settled
        for (Runnable notice : notices) {
            notice.run();
        }
        });
    }

    /**
     * The contribution type ids a plan touches: the targets of removed,
     * applied and previously applied value entries. Attribute entries are
     * skipped.
     */
    private static Set<String> touchedTypes(ContributionPlan plan,
            Map<String, Applied> desired, Map<String, Applied> applied) {
        Set<String> touched = new LinkedHashSet<>();
        for (String key : plan.remove) {
            addType(touched, applied.get(key));
        }
        for (String key : plan.apply) {
            addType(touched, desired.get(key));
            // The previous target is added too: when a key moves from one type to another, both
            // types are touched.
            addType(touched, applied.get(key));
        }
        return touched;
    }

    private static void addType(Set<String> touched, @Nullable Applied applied) {
        if (applied != null && !applied.attribute) {
            touched.add(applied.target);
        }
    }

    /** Reported once per last notified type when passes keep repeating. */
    private void passLimitReached(EntityLivingBase entity) {
        // Keyed by the last notified type rather than by the entity.
        warnings.once("passes:" + lastNoticeType, "Statusworks: the contributions"
                + " of " + entity.func_70005_c_() + "#" + entity.func_145782_y()
                + " kept changing from contribution-type notices or group signals"
                + " (the last from " + lastNoticeType + "); after "
                + PassSerializer.MAX_PASSES_IN_A_ROW
                + " passes in a row the next one waits for the next tick");
        if (log.isEnabled()) {
            log.note("passes-deferred entity=" + entity.func_70005_c_()
                    + "#" + entity.func_145782_y() + " after="
                    + PassSerializer.MAX_PASSES_IN_A_ROW
                    + " last-type=" + lastNoticeType);
        }
    }

    /** A parked pass is running now (diagnostic level only). */
    private void deferredPassesRun(EntityLivingBase entity) {
        if (log.isEnabled()) {
            log.note("passes-run entity=" + entity.func_70005_c_()
                    + "#" + entity.func_145782_y() + " deferred");
        }
    }

    /**
     * Re-applies the stored attribute contributions with their stored
     * values. Value contributions are left to the notices of a later
     * reconcile.
     */
    public void restore(EntityLivingBase entity, EntityState state) {
        // Handles only attribute entries. The record itself is not changed, and an attribute the
        // entity lacks is skipped.
        for (Map.Entry<String, Applied> e
                : state.contributions().entries().entrySet()) {
            if (e.getValue().attribute) {
                applyModifier(entity, e.getKey(), e.getValue());
            }
        }
    }

    /**
     * When an entity joins: re-delivers the recorded value contributions to
     * the types that apply, then runs a verifying pass.
     */
    public void onJoin(EntityLivingBase entity, EntityState state) {
        // Value contributions exist only as notices, so the types hear the recorded values again.
        // The verifying pass then re-adds missing modifiers and applies whatever changed.
        passes.request(entity, () -> groups.join(entity,
                () -> {
            // Copied so that changes the notices make to the record cannot disturb this loop.
            Map<String, Applied> recorded = new LinkedHashMap<>(
                    state.contributions().entries());
            for (Map.Entry<String, Applied> e : recorded.entrySet()) {
                Applied applied = e.getValue();
                if (!applied.attribute && appliesTo(applied.target, entity)) {
                    notifyValue(entity, e.getKey(), applied);
                }
            }
            pass(entity, state, true);
        }), () -> pass(entity, state, false), true);
    }
    /**
     * An entity instance that was replaced by another one.
     */
    public void retire(EntityLivingBase old) {
        groups.retire(old);
    }

    /** The instance went away. */
    public void leave(EntityLivingBase entity) {
        groups.leave(entity);
    }

    /** Retries entities with failed groups; entities that are gone are
     *  forgotten. */
    public void retryFailedGroups() {
        for (EntityLivingBase entity : groups.withFailures()) {
            // The capability is null until registered, and then no state can be read.
            EntityState state = EntityState.CAPABILITY == null ? null
                    : entity.getCapability(EntityState.CAPABILITY, null);
            // Entities without state or no longer loaded are dropped from the failure list instead
            // of retried.
            if (state == null || !stillHere(entity)) {
                groups.leave(entity);
                continue;
            }
            passes.request(entity, () -> groups.retry(entity, () ->
                    pass(entity, state, false)),
                    () -> pass(entity, state, false), true);
        }
    }

    /** Whether the entity is alive and still loaded in its server world. */
    private static boolean stillHere(EntityLivingBase entity) {
        // Uses identity (==) comparisons, so a replaced world fails, as does an entity instance
        // replaced under the same id.
        return entity.func_70089_S() && entity.field_70170_p != null
                && !entity.field_70170_p.field_72995_K
                && DimensionManager.getWorld(
                        entity.field_70170_p.field_73011_w.getDimension())
                        == entity.field_70170_p
                && entity.field_70170_p.func_73045_a(
                        entity.func_145782_y()) == entity;
    }

    /**
     * After a new entity instance was created from an old one: the
     * attribute contributions are re-created from the stored record, then
     * state and attributes are reconciled.
     */
    public void afterClone(EntityLivingBase original, EntityLivingBase clone,
            EntityState state, boolean wasDeath) {
        // Must come first. The non-verifying reconcile returns early when the desired state equals
        // the record, which would leave the clone without the recorded modifiers.
        restore(clone, state);
        reconcile(clone, state);
        if (!wasDeath) {
            // not a death: keep the health
            clone.func_70606_j(original.func_110143_aJ());
        }
    }

    /**
     * Whether the entity already carries this contribution's modifier
     * under the recorded attribute. Value contributions always count as
     * present.
     */
    private boolean present(EntityLivingBase entity, String key,
            @Nullable Applied applied) {
        if (applied == null) {
            return false;
        }
        if (!applied.attribute) {
            return true; // value contributions are notice-only
        }
        IAttributeInstance instance = entity.func_110140_aT()
                .func_111152_a(applied.target);
        // Looks up by the key's modifier id on the recorded attribute, so a value change alone
        // still counts as present.
        return instance != null && instance.func_111127_a(
                ContributionValues.modifierId(key)) != null;
    }

    /**
     * Applies or re-applies. Always removes any existing modifier with the
     * same identifier first. Returns false when the entity has no such
     * attribute.
     */
    private boolean applyModifier(EntityLivingBase entity, String key,
            Applied applied) {
        IAttributeInstance instance = entity.func_110140_aT()
                .func_111152_a(applied.target);
        if (instance == null) {
            return false;
        }
        UUID id = ContributionValues.modifierId(key);
        // Adding a modifier whose id is already on the instance fails, so the old one is removed
        // first; this is also how a changed value is updated.
        if (instance.func_111127_a(id) != null) {
            instance.func_188479_b(id);
        }
        // Marked as not saved with the entity; the record and restore() put it back instead.
        instance.func_111121_a(new AttributeModifier(id,
                "statusworks " + key, applied.value, applied.operation)
                .func_111168_a(false));
        return true;
    }

    private void removeModifier(EntityLivingBase entity, String key,
            Applied applied) {
        IAttributeInstance instance = entity.func_110140_aT()
                .func_111152_a(applied.target);
        if (instance != null) {
            instance.func_188479_b(ContributionValues.modifierId(key));
        }
    }

    private void notifyEnd(EntityLivingBase entity, String key,
            Applied applied) {
        ContributionType type = types.type(applied.target);
        if (type != null) {
            // Set before delivering, so the pass-limit warning names this type even if the notice
            // starts more passes.
            lastNoticeType = applied.target;
            callbacks.deliver("type:" + applied.target, "end",
                    () -> type.onEnd(entity, key));
        }
    }

    private void notifyValue(EntityLivingBase entity, String key,
            Applied applied) {
        ContributionType type = types.type(applied.target);
        if (type != null) {
            lastNoticeType = applied.target;
            callbacks.deliver("type:" + applied.target, "value",
                    () -> type.onValue(entity, key, applied.value));
        }
    }

    @Override
    public Map<String, Double> currentValues(Entity entity, String typeId) {
        // Client-side entities, non-living entities and a missing capability all read as no
        // values.
        if (!(entity instanceof EntityLivingBase) || entity.field_70170_p == null
                || entity.field_70170_p.field_72995_K
                || EntityState.CAPABILITY == null) {
            return Collections.emptyMap();
        }
        EntityState state = entity.getCapability(EntityState.CAPABILITY, null);
        if (state == null) {
            return Collections.emptyMap();
        }
        Map<String, Double> out = new LinkedHashMap<>();
        for (Map.Entry<String, Applied> e : state.contributions()
                .entries().entrySet()) {
            if (!e.getValue().attribute && e.getValue().target
                    .equals(typeId)) {
                out.put(e.getKey(), e.getValue().value);
            }
        }
        return Collections.unmodifiableMap(out);
    }

    @Override
    public ContributionGroup group(Entity entity, String typeId) {
        if (!(entity instanceof EntityLivingBase)
                || entity.field_70170_p == null
                || entity.field_70170_p.field_72995_K
                || EntityState.CAPABILITY == null) {
            return ContributionGroup.of(
                    GroupAvailability.UNAVAILABLE);
        }
        return groups.read((EntityLivingBase) entity, typeId);
    }

    /** Binds the generic group pipeline to Minecraft entities. */
    private final class GroupSide
            implements GroupBoundary.Side<EntityLivingBase> {

        /** The group-type id list, cached once the type registry is
         *  frozen. */
        @Nullable
        private List<String> frozenGroupTypes;

        @Override
        public List<String> groupTypes() {
            // Cached only after freezing. Before that, types may still be added, so the list is
            // rebuilt on every call.
            if (frozenGroupTypes != null) {
                return frozenGroupTypes;
            }
            List<String> out = new ArrayList<>(2);
            for (String id : types.ids()) {
                if (types.type(id) instanceof ContributionGroupType) {
                    out.add(id);
                }
            }
            if (types.isFrozen()) {
                frozenGroupTypes = Collections.unmodifiableList(out);
            }
            return out;
        }

        @Override
        public boolean applies(EntityLivingBase entity, String typeId) {
            ContributionType type = types.type(typeId);
            return type != null && type.appliesTo(entity);
        }

        @Override
        public boolean invalidate(EntityLivingBase entity, String typeId) {
            ContributionType type = types.type(typeId);
            // Recorded even when the type is not a group type, for the pass-limit warning.
            lastNoticeType = typeId;
            return type instanceof ContributionGroupType
                    && ((ContributionGroupType) type).invalidate(entity);
        }

        @Override
        public void settled(EntityLivingBase entity, String typeId,
                Map<String, Double> group) {
            ContributionType type = types.type(typeId);
            lastNoticeType = typeId;
            if (type instanceof ContributionGroupType) {
                ((ContributionGroupType) type)
                        .settled(entity, group);
            }
        }

        @Override
        public Map<String, Double> committed(EntityLivingBase entity,
                String typeId) {
            // A mutable copy, since currentValues returns an unmodifiable or empty map.
            return new LinkedHashMap<>(currentValues(entity, typeId));
        }

        @Override
        public boolean waiting(EntityLivingBase entity) {
            return passes.hasWaitingWork(entity);
        }

        @Nullable
        @Override
        public GroupStates states(EntityLivingBase entity) {
            if (entity.field_70170_p == null
                    || entity.field_70170_p.field_72995_K
                    || EntityState.CAPABILITY == null) {
                return null;
            }
            EntityState state =
                    entity.getCapability(EntityState.CAPABILITY, null);
            return state == null ? null : state.contributionGroups();
        }

        @Override
        public String label(EntityLivingBase entity) {
            return entity.func_70005_c_() + "#"
                    + entity.func_145782_y();
        }
    }

    private void logChange(EntityLivingBase entity, String key,
            String before, String after) {
        if (log.isEnabled()) {
            // Takes the text between the first ':' and the last '#'; for example "status:burn#2"
            // gives "burn". A key without '#' makes substring throw.
            String id = key.substring(key.indexOf(':') + 1,
                    key.lastIndexOf('#'));
            log.change(id,
                    new String[] {entity.func_70005_c_(),
                            Integer.toString(entity.func_145782_y()),
                            entity.func_110124_au().toString()},
                    entity.func_70005_c_() + "#" + entity.func_145782_y(),
                    "contribution " + key, before, after, "reconcile", null);
        }
    }
}
