// Stand-in for net.minecraft.nbt.NBTTagFloat: a float tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagFloat extends NBTPrimitive {
    private final float data;

    public NBTTagFloat(float data) {
        this.data = data;
    }

    @Override
    public byte getId() {
        return 5;
    }

    @Override
    public NBTTagFloat func_74737_b() {
        return new NBTTagFloat(data);
    }

    /**
     * Unlike vanilla, this prints no f suffix and compares by Float.equals, so NaN equals NaN and
     * 0.0 differs from -0.0.
     */
    @Override
    public Number number() {
        return data;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(data);
    }
}
