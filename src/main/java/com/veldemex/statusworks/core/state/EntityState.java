package com.veldemex.statusworks.core.state;

import com.veldemex.statusworks.core.contribution.ContributionRecord;
import com.veldemex.statusworks.core.contribution.GroupStates;
import com.veldemex.statusworks.core.rule.CooldownState;
import com.veldemex.statusworks.core.rule.PoolState;
import com.veldemex.statusworks.core.rule.StatusState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityInject;

/**
 * Everything Statusworks knows about one entity, hung on it as a capability.
 */
public final class EntityState {

    /** Filled by {@link net.minecraftforge.common.capabilities.CapabilityManager} at registration. */
    @CapabilityInject(EntityState.class)
    public static Capability<EntityState> CAPABILITY = null;

    /** Notes about state that had to be repaired on load. Null until the first one. */
    @Nullable
    private List<LoadNote> loadNotes;

    /** How many notes have already been handed out by {@link #takeLoadNotes}. */
    private int loadNotesReported;

    /** Saved data this version cannot read, kept whole. */
    @Nullable
    private NBTTagCompound newerFormat;

    /** One stored status state together with the stable order it was created in. */
    public static final class StatusSlot {
        public final String id;
        public final int order;
        public final StatusState state;

        StatusSlot(String id, int order, StatusState state) {
            this.id = id;
            this.order = order;
            this.state = state;
        }
    }

    // both views are created together (both null until first needed)
    private Map<String, StatusSlot> statusesById;
    /**
     * Both maps must always hold the same slots. Removal looks a slot up by id to learn which
     * order key to drop.
     */
    private TreeMap<Integer, StatusSlot> statusesByOrder;

    /** One stored pool state together with the stable order it was created in. */
    public static final class PoolSlot {
        public final String id;
        public final int order;
        public final PoolState state;

        PoolSlot(String id, int order, PoolState state) {
            this.id = id;
            this.order = order;
            this.state = state;
        }
    }

    // both views are created together (both null until first needed)
    private Map<String, PoolSlot> poolsById;
    /**
     * Same pairing rule as the status maps: add and remove through both views together.
     */
    private TreeMap<Integer, PoolSlot> poolsByOrder;

    /** The record of contributions on this entity. Null until first used. */
    @Nullable
    private ContributionRecord contributions;

    /** The contribution mechanic's group state. Always present. */
    private final GroupStates groups = new GroupStates();

    /** Whether this entity is currently in the world. */
    private boolean inWorld;

    // both views are created together (both null until first needed)
    private Map<String, CooldownSlot> cooldownsById;
    /**
     * Same pairing rule; putCooldown and removeCooldown are the only places these maps change.
     */
    private TreeMap<Integer, CooldownSlot> cooldownsByOrder;

    public GroupStates contributionGroups() {
        return groups;
    }

    /** Created on first use. */
    public ContributionRecord contributions() {
        if (contributions == null) contributions = new ContributionRecord();
        return contributions;
    }

    /** Whether this entity has no stored state and no contributions worth saving. */
    public boolean hasNothingToSave() {
        // Contributions that were created but are empty count as nothing. Group state and load
        // notes are not considered.
        return isEmpty() && (contributions == null || contributions.isEmpty());
    }

    @Nullable
    public CooldownState cooldown(String id) {
        CooldownSlot slot = cooldownsById == null ? null : cooldownsById.get(id);
        return slot == null ? null : slot.state;
    }

    public void putCooldown(String id, int order, CooldownState state) {
        if (cooldownsById == null) {
            cooldownsById = new HashMap<>();
            cooldownsByOrder = new TreeMap<>();
        }
        // Removing first drops an old slot stored under a different order, which would otherwise
        // remain in the order view.
        removeCooldown(id); // replaces any existing slot for this id
        CooldownSlot slot = new CooldownSlot(id, order, state);
        cooldownsById.put(id, slot);
        cooldownsByOrder.put(order, slot);
    }

    public void removeCooldown(String id) {
        CooldownSlot slot = cooldownsById == null ? null : cooldownsById.remove(id);
        // Uses the order stored in the slot, not a caller's, so the two views stay in step.
        if (slot != null) cooldownsByOrder.remove(slot.order);
    }

    /** Stored cooldown slots in stable order. Safe to remove the returned slots mid-iteration. */
    public List<CooldownSlot> cooldowns() {
        // A fresh mutable list every call, including the empty case. Changes to it never reach the
        // stored state.
        return cooldownsByOrder == null ? new ArrayList<>() : new ArrayList<>(cooldownsByOrder.values());
    }

    /** Returns the stored state of a status if present; never creates one. */
    @Nullable
    public StatusState status(String id) {
        StatusSlot slot = statusesById == null ? null : statusesById.get(id);
        return slot == null ? null : slot.state;
    }

    /** Returns the stored state of a status, creating it in its stable slot if absent. */
    public StatusState statusOrCreate(String id, int order) {
        if (statusesById == null) {
            statusesById = new HashMap<>();
            statusesByOrder = new TreeMap<>();
        }
        StatusSlot slot = statusesById.get(id);
        // An existing slot keeps its first order; the order argument is used only when the slot is
        // created.
        if (slot == null) {
            slot = new StatusSlot(id, order, new StatusState());
            statusesById.put(id, slot);
            statusesByOrder.put(order, slot);
        }
        return slot.state;
    }

    public void removeStatus(String id) {
        StatusSlot slot = statusesById == null ? null : statusesById.remove(id);
        if (slot != null) statusesByOrder.remove(slot.order);
    }

    /** Stored status slots in stable order, as a copy. Safe to remove the returned slots mid-iteration. */
    public List<StatusSlot> statuses() {
        return statusesByOrder == null ? new ArrayList<>() : new ArrayList<>(statusesByOrder.values());
    }

    /** Returns the stored state of a pool if present; never creates one. */
    @Nullable
    public PoolState pool(String id) {
        PoolSlot slot = poolsById == null ? null : poolsById.get(id);
        return slot == null ? null : slot.state;
    }

    /** Stores a pool state, replacing any existing slot for this id. */
    public void putPool(String id, int order, PoolState state) {
        if (poolsById == null) {
            poolsById = new HashMap<>();
            poolsByOrder = new TreeMap<>();
        }
        // Same as putCooldown: an old slot under another order is dropped before the new one goes
        // in.
        removePool(id); // replaces any existing slot for this id
        PoolSlot slot = new PoolSlot(id, order, state);
        poolsById.put(id, slot);
        poolsByOrder.put(order, slot);
    }

    public void removePool(String id) {
        PoolSlot slot = poolsById == null ? null : poolsById.remove(id);
        if (slot != null) poolsByOrder.remove(slot.order);
    }

    /** Stored pool slots in stable order. Safe to remove the returned slots mid-iteration. */
    public List<PoolSlot> pools() {
        return poolsByOrder == null ? new ArrayList<>() : new ArrayList<>(poolsByOrder.values());
    }

    /** Whether this entity is currently in the world. */
    public boolean inWorld() {
        return inWorld;
    }

    public void setInWorld(boolean inWorld) {
        this.inWorld = inWorld;
    }

    /** A stored cooldown slot together with the stable order it was started in. */
    public static final class CooldownSlot {
        public final String id;
        public final int order;
        public final CooldownState state;

        CooldownSlot(String id, int order, CooldownState state) {
            this.id = id;
            this.order = order;
            this.state = state;
        }
    }

    /**
     * Only statuses, pools and cooldowns count; contributions, load notes and newerFormat do not.
     */
    public boolean isEmpty() {
        return (statusesById == null || statusesById.isEmpty())
                && (poolsById == null || poolsById.isEmpty())
                && (cooldownsById == null || cooldownsById.isEmpty());
    }

    /** A reported repair of unknown or malformed state found on load. */
    public static final class LoadNote {
        public final String kind;
        public final String id;
        /**
         * Counts are kept as doubles as given; load notes do not round them.
         */
        public final double countBefore;
        public final double countAfter;
        @Nullable public final String reason;

        public LoadNote(String kind, String id, double countBefore, double countAfter,
                        @Nullable String reason) {
            this.kind = kind;
            this.id = id;
            this.countBefore = countBefore;
            this.countAfter = countAfter;
            this.reason = reason;
        }
    }

    /** Records a repair for reporting. */
    public void addLoadNote(LoadNote note) {
        if (loadNotes == null) loadNotes = new ArrayList<>();
        loadNotes.add(note);
    }

    public List<LoadNote> loadNotes() {
        // A read-only view of the live list, so notes added later show up through a view taken
        // earlier.
        return loadNotes == null ? Collections.emptyList() : Collections.unmodifiableList(loadNotes);
    }

    /** The repairs recorded since the last call, marking every one reported. */
    public List<LoadNote> takeLoadNotes() {
        // With 5 notes of which 3 were reported, this returns notes 3 and 4 and sets the marker to
        // 5. A second call returns empty until more are added.
        if (loadNotes == null || loadNotesReported == loadNotes.size()) {
            return Collections.emptyList();
        }
        // Copied because subList is a view on the live list; later additions must not reach a list
        // already handed out.
        List<LoadNote> fresh = new ArrayList<>(loadNotes.subList(loadNotesReported, loadNotes.size()));
        loadNotesReported = loadNotes.size();
        return fresh;
    }

    @Nullable
    public NBTTagCompound newerFormat() {
        return newerFormat;
    }

    public void keepNewerFormat(NBTTagCompound saved) {
        // Replaces any compound kept before and keeps the given one as it is.
        this.newerFormat = saved;
    }
}
