// Stand-in for net.minecraft.world.storage.WorldSavedData: named data kept by MapStorage, saved when dirty.
package net.minecraft.world.storage;

import net.minecraft.nbt.NBTTagCompound;

public abstract class WorldSavedData {
    private boolean dirty;

    /**
     * Ignores the name, unlike the real class, which keeps it in its mapName field.
     */
    public WorldSavedData(String name) {
    }

    /** readFromNBT. */
    public abstract void func_76184_a(NBTTagCompound nbt);

    /** writeToNBT. */
    public abstract NBTTagCompound func_189551_b(NBTTagCompound nbt);

    /** markDirty. */
    public void func_76185_a() { dirty = true; }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }
}
