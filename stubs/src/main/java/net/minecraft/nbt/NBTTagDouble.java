// Stand-in for net.minecraft.nbt.NBTTagDouble: a double tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagDouble extends NBTPrimitive {
    private final double data;

    public NBTTagDouble(double data) {
        this.data = data;
    }

    @Override
    public byte getId() {
        return 6;
    }

    @Override
    public NBTTagDouble func_74737_b() {
        return new NBTTagDouble(data);
    }

    /**
     * Unlike vanilla, this prints no d suffix and compares by Double.equals, so NaN equals NaN and
     * 0.0 differs from -0.0.
     */
    @Override
    public Number number() {
        return data;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(data);
    }
}
