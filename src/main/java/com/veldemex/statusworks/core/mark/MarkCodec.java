package com.veldemex.statusworks.core.mark;

import com.veldemex.statusworks.core.rule.MarkLimits;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * The {@code NBTTagCompound} format of {@link MarkRecords}: a version, the next creation order, and one entry per mark.
 */
final class MarkCodec
{
    /** Save format written here; data with a higher version is not read. */
    static final int VERSION = 1;

    private MarkCodec()
    {
    }

    /** Whether {@code nbt} was written by a newer format than this reader understands. */
    static boolean isNewer(NBTTagCompound nbt)
    {
        // Versions equal to or below VERSION go on to read().
        return nbt.func_74762_e("v") > VERSION;
    }

    static NBTTagCompound write(MarkRecords records)
    {
        NBTTagCompound nbt = new NBTTagCompound();
        // Always stamps VERSION, so a write after read() saves in this format.
        nbt.func_74768_a("v", VERSION);
        nbt.func_74772_a("next", records.nextOrder());

        NBTTagList list = new NBTTagList();
        for (MarkRecord r : records.all())
        {
            NBTTagCompound m = new NBTTagCompound();
            m.func_74778_a("id", r.id);
            m.func_186854_a("s", r.source);
            m.func_186854_a("t", r.target);
            m.func_74778_a("sn", r.sourceName);
            m.func_74778_a("tn", r.targetName);
            m.func_74772_a("o", r.order);
            m.func_74772_a("a", r.age);
            m.func_74772_a("e", r.endAge);
            m.func_74768_a("i", r.inactiveTicks);
            m.func_74757_a("act", r.active);
            list.func_74742_a(m);
        }
        nbt.func_74782_a("marks", list);
        return nbt;
    }

    /**
     * Read the records into {@code into}, reporting through {@code warn} each incomplete entry and each duplicate mark that
     * is dropped; of duplicates the one with the lowest order is kept.
     */
    static void read(NBTTagCompound nbt, MarkRecords into, Consumer<String> warn)
    {
        List<MarkRecord> loaded = new ArrayList<>();
        NBTTagList list = nbt.func_150295_c("marks", 10);
        for (int i = 0; i < list.func_74745_c(); i++)
        {
            NBTTagCompound m = list.func_150305_b(i);
            // Entries missing id, s, t or o, or holding id or o with another tag type, are
            // dropped. Every other field has a fallback.
            if (!m.func_150297_b("id", 8) || !m.func_186855_b("s") || !m.func_186855_b("t") || !m.func_150297_b("o", 4))
            {
                warn.accept("mark entry " + i + " is incomplete and was dropped");
                continue;
            }

            UUID source = m.func_186857_a("s");
            UUID target = m.func_186857_a("t");
            MarkRecord r = new MarkRecord(m.func_74779_i("id"), source, target, m.func_74763_f("o"), nameOr(m, "sn", source), nameOr(m, "tn", target));
            // A negative saved age is clamped to 0. Inactive ticks are clamped the same way.
            r.age = Math.max(0L, m.func_74763_f("a"));
            // An absent end age loads as -1.
            r.endAge = m.func_150297_b("e", 4) ? m.func_74763_f("e") : MarkLimits.NO_END;
            r.inactiveTicks = Math.max(0, m.func_74762_e("i"));
            r.active = m.func_74767_n("act");
            loaded.add(r);
        }

        // Add in order of creation, not file order, so the earliest mark of a duplicate pair is the one kept.
        loaded.sort(Comparator.comparingLong(r -> r.order));
        for (MarkRecord r : loaded)
        {
            if (into.find(r.id, r.source, r.target) != null)
            {
                warn.accept("duplicate mark " + r + " was dropped");
                continue;
            }
            into.add(r);
        }
        // Never let the saved counter fall below the orders already held.
        into.setNextOrder(Math.max(into.nextOrder(), nbt.func_74763_f("next")));
    }

    private static String nameOr(NBTTagCompound m, String key, UUID fallback)
    {
        // Fall back to the UUID only when the tag is absent.
        NBTBase tag = m.func_74781_a(key);
        // A present but empty name stays empty.
        return tag == null ? fallback.toString() : m.func_74779_i(key);
    }
}
