/*
 * Round-trips mark records through MarkCodec and MarkSavedData, and feeds hand-made NBT to check
 * how incomplete, duplicate and newer-version data are handled. The entry and read helpers build
 * the saved layout directly, so these tests pin down the keys and types the codec expects.
 */
package com.veldemex.statusworks.core.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

import org.junit.Test;

public class MarkCodecTest {

    private static final UUID A = new UUID(0, 1);
    private static final UUID B = new UUID(0, 2);

    /**
     * Builds one saved mark with only the keys id, s, t and o, with no names, age or end time, so
     * reading must fill those with defaults.
     */
    private static NBTTagCompound entry(String id, UUID source, UUID target, long order) {
        NBTTagCompound m = new NBTTagCompound();
        m.func_74778_a("id", id);
        m.func_186854_a("s", source);
        m.func_186854_a("t", target);
        m.func_74772_a("o", order);
        return m;
    }

    /**
     * Wraps the entries at the current version with next set to 12 and loads them through the
     * saved data, so any warnings land in readWarnings.
     */
    private static MarkSavedData read(NBTTagCompound... entries) {
        NBTTagCompound nbt = new NBTTagCompound();
        nbt.func_74768_a("v", MarkCodec.VERSION);
        nbt.func_74772_a("next", 12);
        NBTTagList list = new NBTTagList();
        for (NBTTagCompound m : entries) list.func_74742_a(m);
        nbt.func_74782_a("marks", list);
        MarkSavedData data = new MarkSavedData(MarkSavedData.NAME);
        data.func_76184_a(nbt);
        return data;
    }

    @Test
    public void everySavedFieldReadsBackUnchanged() {
        MarkRecords records = new MarkRecords();
        // The first order taken plus a second record with order 9 give nextOrder 10 after reading,
        // one past the highest saved order.
        MarkRecord r = new MarkRecord("t:m", A, B, records.takeOrder(), "Dev", "Alex");
        r.age = 30;
        r.endAge = 600;
        r.inactiveTicks = 7;
        r.active = true;
        records.add(r);
        records.add(new MarkRecord("t:m", B, A, 9, "Alex", "Dev"));
        MarkSavedData data = new MarkSavedData();
        // Writing what was read back through the saved data must give the same compound, so every
        // field set above survives.
        MarkCodec.read(MarkCodec.write(records), data.records, data.readWarnings::add);
        assertEquals(MarkCodec.write(records), data.func_189551_b(new NBTTagCompound()));
        assertEquals(10, data.records.nextOrder());
        assertTrue(data.readWarnings.isEmpty());
    }

    @Test
    public void incompleteAndDuplicateEntriesAreDroppedWithAWarningEach() {
        NBTTagCompound noId = entry("t:m", A, B, 1);
        noId.removeTag("id");
        NBTTagCompound noTarget = entry("t:m", A, B, 1);
        noTarget.removeTag("tLeast");
        NBTTagCompound intOrder = entry("t:m", A, B, 1);
        intOrder.func_74768_a("o", 1);
        NBTTagCompound bare = entry("t:m", B, A, 2);
        // Entries are 0 noId, 1 noTarget, 2 intOrder, 3 order 7, 4 order 3, 5 bare. An int under o
        // counts as missing, and of the two A->B duplicates the one with order 3 is kept and order
        // 7 is dropped, even though 7 came first.
        MarkSavedData data = read(noId, noTarget, intOrder, entry("t:m", A, B, 7), entry("t:m", A, B, 3), bare);

        List<MarkRecord> all = data.records.all();
        assertEquals(2, all.size());
        assertEquals(2, all.get(0).order);
        // With no names saved, the source name falls back to the UUID text and endAge to -1.
        assertEquals(B.toString(), all.get(0).sourceName);
        assertEquals(-1, all.get(0).endAge);
        assertEquals(3, all.get(1).order);
        // nextOrder keeps the saved 12, which is above every order read.
        assertEquals(12, data.records.nextOrder());
        assertEquals(4, data.readWarnings.size());
        assertEquals("mark entry 0 is incomplete and was dropped", data.readWarnings.get(0));
        assertEquals("mark entry 2 is incomplete and was dropped", data.readWarnings.get(2));
        assertTrue(data.readWarnings.get(3), data.readWarnings.get(3).startsWith("duplicate mark t:m"));
        assertTrue(data.readWarnings.get(3), data.readWarnings.get(3).endsWith("order=7 was dropped"));
    }

    @Test
    public void newerVersionIsKeptAndWrittenBackUnchanged() {
        NBTTagCompound newer = new NBTTagCompound();
        newer.func_74768_a("v", MarkCodec.VERSION + 1);
        newer.func_74778_a("future", "data");
        MarkSavedData data = new MarkSavedData(MarkSavedData.NAME);
        data.func_76184_a(newer);
        // A newer version is not read; it gives one warning and is written back as it came.
        assertTrue(data.records.isEmpty());
        assertEquals(1, data.readWarnings.size());
        assertEquals(newer, data.func_189551_b(new NBTTagCompound()));
    }
}
