// Stand-in for net.minecraft.nbt.NBTTagByte: a byte tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagByte extends NBTPrimitive {
    private final byte data;

    public NBTTagByte(byte data) {
        this.data = data;
    }

    @Override
    public byte getId() {
        return 1;
    }

    @Override
    public NBTTagByte func_74737_b() {
        return new NBTTagByte(data);
    }

    /**
     * Through NBTPrimitive this prints as the bare number, where vanilla appends b (5 shows as
     * 5b).
     */
    @Override
    public Number number() {
        return data;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(data);
    }
}
