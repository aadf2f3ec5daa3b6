// Stand-in for net.minecraft.nbt.NBTPrimitive: a numeric tag, convertible to each number type.
package net.minecraft.nbt;

public abstract class NBTPrimitive extends NBTBase {
    public abstract Number number();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && number().equals(((NBTPrimitive) o).number());
    }

    @Override
    public int hashCode() {
        return number().hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(number());
    }
}
