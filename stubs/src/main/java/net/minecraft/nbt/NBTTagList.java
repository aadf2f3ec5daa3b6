// Stand-in for net.minecraft.nbt.NBTTagList: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends NBTBase {
    private final List<NBTBase> list = new ArrayList<NBTBase>();
    private byte tagType = 0;

    public NBTTagList() {
    }

    @Override
    public byte getId() {
        return 9;
    }

    public int getTagType() {
        return tagType;
    }

    /** appendTag: tags of another type than the list's are refused. */
    public void func_74742_a(NBTBase tag) {
        // A tag of a mismatching type throws here, unlike Minecraft, which logs a warning and
        // leaves the list unchanged.
        if (tagType == 0) tagType = tag.getId();
        else if (tagType != tag.getId()) throw new IllegalArgumentException("NBTTagList holds type " + tagType + ", not " + tag.getId());
        list.add(tag);
    }

    /** tagCount */
    public int func_74745_c() {
        return list.size();
    }

    /** getCompoundTagAt: empty compound when out of range or not a compound. */
    public NBTTagCompound func_150305_b(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof NBTTagCompound) return (NBTTagCompound) list.get(i);
        return new NBTTagCompound();
    }

    @Override
    public NBTTagList func_74737_b() {
        NBTTagList copy = new NBTTagList();
        copy.tagType = tagType;
        for (NBTBase tag : list) copy.list.add(tag.func_74737_b());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(tagType);
        out.writeInt(list.size());
        for (NBTBase tag : list) tag.write(out);
    }

    static NBTTagList readList(DataInput in) throws IOException {
        NBTTagList l = new NBTTagList();
        byte type = in.readByte();
        int n = in.readInt();
        for (int i = 0; i < n; i++) l.func_74742_a(NBTBase.read(type, in));
        l.tagType = type;
        return l;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagList && list.equals(((NBTTagList) o).list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
