/*
 * Stores the marks as world save data: reading decodes them through MarkCodec into the records and
 * collects warnings, and writing encodes the records back. A save from a newer format is held
 * aside and returned on every write.
 */
package com.veldemex.statusworks.core.mark;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.storage.WorldSavedData;

/**
 * World-save container for the marks, stored as {@code statusworks_marks}.
 */
public final class MarkSavedData extends WorldSavedData
{
    public static final String NAME = "statusworks_marks";

    final MarkRecords records = new MarkRecords();

    /** The raw payload of a save written by a newer format, kept and written back unchanged. */
    @Nullable
    NBTTagCompound newer;

    /** Problems seen while reading. */
    final List<String> readWarnings = new ArrayList<>();

    public MarkSavedData(String name)
    {
        super(name);
    }

    public MarkSavedData()
    {
        this(NAME);
    }

    @Override
    public void func_76184_a(NBTTagCompound nbt)
    {
        if (MarkCodec.isNewer(nbt))
        {
            newer = nbt.func_74737_b();
            readWarnings.add("mark data has save format " + nbt.func_74762_e("v")
                    + ", newer than " + MarkCodec.VERSION
                    + "; it is kept unchanged and no marks are loaded or created");
            // Returning before decoding leaves the records empty, so none of this save's marks are
            // loaded.
            return;
        }
        MarkCodec.read(nbt, records, readWarnings::add);
    }

    @Override
    public NBTTagCompound func_189551_b(NBTTagCompound compound)
    {
        if (newer != null)
        {
            // The held payload replaces the given compound instead of being merged into it, and a
            // fresh copy is returned on each save.
            return newer.func_74737_b();
        }
        NBTTagCompound data = MarkCodec.write(records);
        // Tags are copied into the given compound one key at a time, so any tags the caller
        // already placed there are kept.
        for (String key : data.func_150296_c())
        {
            compound.func_74782_a(key, data.func_74781_a(key));
        }
        return compound;
    }
}
