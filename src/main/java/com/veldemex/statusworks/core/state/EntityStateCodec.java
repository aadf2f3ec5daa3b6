/*
 * Turns an entity's tracked state into one compound tag and back: write emits the version number
 * and then lists of statuses, pools, cooldowns and contribution records, and read walks the same
 * lists in the same order. While reading, each status, pool and cooldown is checked against the
 * registry. Entries it cannot match are dropped with a warning and a load note, and the rest are
 * fitted where needed and stored into the given state. The codec keeps no per-entity data between
 * calls. Every change it makes is reported to the warning sink as a key plus text.
 */
package com.veldemex.statusworks.core.state;

import com.veldemex.statusworks.core.contribution.Applied;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.rule.CooldownRules;
import com.veldemex.statusworks.core.rule.CooldownState;
import com.veldemex.statusworks.core.rule.PoolMath;
import com.veldemex.statusworks.core.rule.PoolState;
import com.veldemex.statusworks.core.rule.RemovalReason;
import com.veldemex.statusworks.core.rule.StatusRules;
import com.veldemex.statusworks.core.rule.StatusState;

import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * EntityState persistence in format version 4. Statuses, pools and cooldowns whose definition is
 * invalid or no longer registered drop with a load note and a log line; statuses and pools whose
 * definition may have changed are fitted to it. Save data from a newer format version is kept
 * unchanged rather than partly read.
 */
public final class EntityStateCodec {

    /**
     * Written under "v" on every non-empty save. Read sets aside any save whose "v" is larger and
     * reads every smaller or equal version with the same keys.
     */
    public static final int VERSION = 4;

    private final DefinitionRegistry registry;
    private final BiConsumer<String, String> warn;   // (key, text) warning sink

    public EntityStateCodec(DefinitionRegistry registry, BiConsumer<String, String> warn) {
        this.registry = registry;
        this.warn = warn;
    }

    public NBTTagCompound write(EntityState state) {
        // This runs before the plain empty case so that a kept newer-format compound is handed
        // back as it was. Once any state exists, everything is written in this version and the
        // kept compound is no longer returned.
        if (state.hasNothingToSave() && state.newerFormat() != null) return state.newerFormat();
        NBTTagCompound root = new NBTTagCompound();
        // An empty compound carries no "v", so read treats it as holding no data at all.
        if (state.hasNothingToSave()) return root;
        root.func_74768_a("v", VERSION);

        NBTTagList statuses = new NBTTagList();
        // Each status records its age and its groups keyed by source UUID. Each stack entry pairs
        // a time "at" with a count "n".
        for (EntityState.StatusSlot slot : state.statuses()) {
            NBTTagCompound s = new NBTTagCompound();
            s.func_74778_a("id", slot.id);
            s.func_74772_a("age", slot.state.age());
            NBTTagList groups = new NBTTagList();
            for (Map.Entry<UUID, StatusState.Group> e : slot.state.groups().entrySet()) {
                StatusState.Group g = e.getValue();
                NBTTagCompound gt = new NBTTagCompound();
                gt.func_186854_a("src", e.getKey());
                gt.func_74768_a("count", g.count());
                gt.func_74772_a("deadline", g.deadline());
                gt.func_74768_a("last", g.lastDuration());
                NBTTagList stacks = new NBTTagList();
                for (Map.Entry<Long, Integer> st : g.stacks().entrySet()) {
                    NBTTagCompound one = new NBTTagCompound();
                    one.func_74772_a("at", st.getKey());
                    one.func_74768_a("n", st.getValue());
                    stacks.func_74742_a(one);
                }
                gt.func_74782_a("stacks", stacks);
                groups.func_74742_a(gt);
            }
            s.func_74782_a("groups", groups);
            statuses.func_74742_a(s);
        }
        root.func_74782_a("statuses", statuses);

        NBTTagList pools = new NBTTagList();
        // Every value that pool restore takes is written, including the capacity-set flag, so read
        // can rebuild the pool exactly before fitting it.
        for (EntityState.PoolSlot slot : state.pools()) {
            PoolState p = slot.state;
            NBTTagCompound t = new NBTTagCompound();
            t.func_74778_a("id", slot.id);
            t.func_74780_a("amount", p.amount());
            t.func_74780_a("cap", p.capacity());
            t.func_74757_a("capset", p.capacitySet());
            t.func_74772_a("age", p.age());
            t.func_74772_a("life", p.lifetimeEnd());
            t.func_74757_a("paused", p.paused());
            t.func_74772_a("page", p.progressAge());
            t.func_74772_a("deadline", p.deadline());
            t.func_74757_a("done", p.targetDone());
            pools.func_74742_a(t);
        }
        root.func_74782_a("pools", pools);

        NBTTagList cooldowns = new NBTTagList();
        // Cooldowns are written whether running or not; read is where finished ones are discarded.
        for (EntityState.CooldownSlot slot : state.cooldowns()) {
            NBTTagCompound t = new NBTTagCompound();
            t.func_74778_a("id", slot.id);
            t.func_74772_a("age", slot.state.age());
            t.func_74772_a("end", slot.state.end());
            cooldowns.func_74742_a(t);
        }
        root.func_74782_a("cooldowns", cooldowns);

        // the memory of active numeric contributions
        NBTTagList contrib = new NBTTagList();
        // Each record is stored under its string key, and read puts it back through the
        // contribution memory's restore with that same key.
        for (Map.Entry<String, Applied> e : state.contributions().entries().entrySet()) {
            NBTTagCompound t = new NBTTagCompound();
            t.func_74778_a("key", e.getKey());
            t.func_74757_a("attr", e.getValue().attribute);
            t.func_74778_a("target", e.getValue().target);
            t.func_74768_a("op", e.getValue().operation);
            t.func_74780_a("value", e.getValue().value);
            contrib.func_74742_a(t);
        }
        root.func_74782_a("contrib", contrib);
        return root;
    }

    /** Loads saved state into the (fresh) entity state, validating each entry against the current
     *  definitions and recording a note for every entry that changed. */
    public void read(EntityState state, NBTTagCompound root) {
        // Compounds from an empty write carry no "v" and end here, so the state is left untouched.
        if (!root.func_74764_b("v")) return;   // no Statusworks data written for this entity
        int version = root.func_74762_e("v");
        // Versions up to VERSION all go through the key layout below; only larger ones are set
        // aside.
        if (version > VERSION) {
            // written by a newer Statusworks; keep its bytes for future reads instead of misreading
            state.keepNewerFormat(root.func_74737_b());
            // The "<all>" key marks a warning about the whole save rather than about one id.
            warn.accept("<all>", "saved state with format version " + version
                    + " is newer than this Statusworks (" + VERSION + "); it is not loaded"
                    + " and is saved back unchanged unless new state is applied");
            return;
        }

        NBTTagList statuses = root.func_150295_c("statuses", 10);
        for (int i = 0; i < statuses.func_74745_c(); i++) {
            NBTTagCompound s = statuses.func_150305_b(i);
            String id = s.func_74779_i("id");
            DefinitionRegistry.Entry entry = registry.status(id);
            if (entry == null) {
                // unknown or invalid definition: drop with a note; the message tells which
                int saved = savedCount(s);
                warn.accept(id, "saved status " + id + " ended with reason "
                        + RemovalReason.INVALID.text() + ": its"
                        + (registry.isInvalid(id) ? " definition is invalid"
                        : " definition is no longer registered"));
                state.addLoadNote(new EntityState.LoadNote("status", id, saved, 0, RemovalReason.INVALID.text()));
                continue;
            }
            // The status is created with the entry's order, and its age and groups are restored
            // onto it before any fitting.
            StatusState status = state.statusOrCreate(id, entry.order());
            status.restoreAge(s.func_74763_f("age"));
            NBTTagList groups = s.func_150295_c("groups", 10);
            for (int j = 0; j < groups.func_74745_c(); j++) {
                NBTTagCompound gt = groups.func_150305_b(j);
                // Groups are fetched or made by source UUID. Restore sets count, deadline and last
                // duration, and then the stack history is replayed one entry at a time.
                StatusState.Group g = status.restoreGroup(gt.func_186857_a("src"));
                g.restore(gt.func_74762_e("count"), gt.func_74763_f("deadline"), gt.func_74762_e("last"));
                // stack history of the group
                NBTTagList stacks = gt.func_150295_c("stacks", 10);
                for (int k = 0; k < stacks.func_74745_c(); k++) {
                    NBTTagCompound one = stacks.func_150305_b(k);
                    g.restoreStack(one.func_74763_f("at"), one.func_74762_e("n"));
                }
            }
            // a possibly changed definition: match the saved values to it
            int saved = status.total();
            if (StatusRules.fit(entry.definition(), status)) {
                warn.accept("fit:" + id, "saved status " + id + " was fitted to its changed definition");
                state.addLoadNote(new EntityState.LoadNote("status", id, saved, status.total(), null));
            }
            // fitting may have left the status without copies
            if (status.isEmpty()) state.removeStatus(id);
        }

        NBTTagList pools = root.func_150295_c("pools", 10);
        for (int i = 0; i < pools.func_74745_c(); i++) {
            NBTTagCompound t = pools.func_150305_b(i);
            String id = t.func_74779_i("id");
            DefinitionRegistry.PoolEntry entry = registry.pool(id);
            // The amount is read before the registry check so that the drop note can report it.
            double saved = t.func_74769_h("amount");
            if (entry == null) {
                warn.accept("pool:" + id, "saved pool " + id + " ended with reason "
                        + RemovalReason.INVALID.text() + ": its"
                        + (registry.isInvalidPool(id) ? " definition is invalid"
                        : " definition is no longer registered"));
                state.addLoadNote(new EntityState.LoadNote("pool", id, saved, 0, RemovalReason.INVALID.text()));
                continue;
            }
            // A fresh pool is restored and fitted before putPool, so the state only ever receives
            // the fitted values. The note pairs the saved amount with the fitted one.
            PoolState pool = new PoolState();
            pool.restore(saved,
                    t.func_74769_h("cap"), t.func_74767_n("capset"), t.func_74763_f("age"),
                    t.func_74763_f("life"), t.func_74767_n("paused"), t.func_74763_f("page"),
                    t.func_74763_f("deadline"), t.func_74767_n("done"));
            // a possibly changed definition: match the saved values to it
            if (PoolMath.fit(entry.definition(), pool)) {
                warn.accept("poolfit:" + id, "saved pool " + id + " was fitted to its changed definition");
                state.addLoadNote(new EntityState.LoadNote("pool", id, saved, pool.amount(), null));
            }
            state.putPool(id, entry.order(), pool);
        }

        NBTTagList cooldowns = root.func_150295_c("cooldowns", 10);
        for (int i = 0; i < cooldowns.func_74745_c(); i++) {
            NBTTagCompound t = cooldowns.func_150305_b(i);
            String id = t.func_74779_i("id");
            CooldownState cooldown = new CooldownState();
            cooldown.restore(t.func_74763_f("age"), t.func_74763_f("end"));
            // Finished cooldowns are skipped before the registry lookup, so an expired cooldown
            // whose definition is gone leaves no warning and no note.
            if (!CooldownRules.running(cooldown)) continue;   // only running cooldowns are kept
            DefinitionRegistry.CooldownEntry entry = registry.cooldown(id);
            if (entry == null) {
                // a running cooldown without a usable definition: removed
                warn.accept("cooldown:" + id, "saved cooldown " + id + " ended with reason "
                        + RemovalReason.INVALID.text() + ": its"
                        + (registry.isInvalidCooldown(id) ? " definition is invalid"
                        : " definition is no longer registered"));
                // For cooldowns the note's saved value is the remaining time, not a count.
                state.addLoadNote(new EntityState.LoadNote("cooldown", id,
                        CooldownRules.remaining(cooldown), 0, RemovalReason.INVALID.text()));
                continue;
            }
            // cooldowns keep the saved clock; they are not fitted
            state.putCooldown(id, entry.order(), cooldown);
        }

        // the contribution memory is read before the entity is restored
        NBTTagList contrib = root.func_150295_c("contrib", 10);
        for (int i = 0; i < contrib.func_74745_c(); i++) {
            NBTTagCompound t = contrib.func_150305_b(i);
            // Records are restored with no registry check. The contribution manager's restore then
            // runs on this state once read returns in the provider.
            state.contributions().restore(t.func_74779_i("key"), new Applied(
                    t.func_74767_n("attr"), t.func_74779_i("target"),
                    t.func_74762_e("op"), t.func_74769_h("value")));
        }
    }

    /**
     * Sums the saved "count" of every group in a status tag; a status with no groups gives 0.
     */
    private static int savedCount(NBTTagCompound status) {
        int total = 0;
        NBTTagList groups = status.func_150295_c("groups", 10);
        for (int j = 0; j < groups.func_74745_c(); j++) {
            total += groups.func_150305_b(j).func_74762_e("count");
        }
        return total;
    }
}
