// Stand-in for net.minecraft.nbt.NBTBase: base of the tag types, with deep copy and a binary form for NBTIO.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {
    public abstract byte getId();

    /** copy: a deep copy. */
    public abstract NBTBase func_74737_b();

    public abstract void write(DataOutput out) throws IOException;

    public static NBTBase read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return new NBTTagByte(in.readByte());
            case 3: return new NBTTagInt(in.readInt());
            case 4: return new NBTTagLong(in.readLong());
            case 5: return new NBTTagFloat(in.readFloat());
            case 6: return new NBTTagDouble(in.readDouble());
            case 8: return new NBTTagString(in.readUTF());
            case 9: return NBTTagList.readList(in);
            case 10: return NBTTagCompound.readCompound(in);
            // Ids 0, 2, 7, 11 and 12, which are valid tags in vanilla, throw here.
            default: throw new IOException("Unknown NBT tag id " + id);
        }
    }
}
