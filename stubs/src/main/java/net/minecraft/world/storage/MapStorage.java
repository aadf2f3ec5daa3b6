// Stand-in for net.minecraft.world.storage.MapStorage: loads WorldSavedData from <world>/data/<name>.dat and saves the dirty ones.
package net.minecraft.world.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.NBTIO;
import net.minecraft.nbt.NBTTagCompound;

public class MapStorage {
    private final File dataDir;
    private final Map<String, WorldSavedData> loaded = new LinkedHashMap<String, WorldSavedData>();

    public MapStorage(File worldDir) {
        this.dataDir = new File(worldDir, "data");
    }

    private File fileFor(String name) { return new File(dataDir, name + ".dat"); }

    /** getOrLoadData: the kept data, else read from its file through the (String) constructor; null when there is no file. */
    @Nullable
    public WorldSavedData func_75742_a(Class<? extends WorldSavedData> type, String name) {
        WorldSavedData data = loaded.get(name);
        if (data != null) return data;
        NBTTagCompound root = NBTIO.read(fileFor(name));
        if (root == null) return null;
        try {
            data = type.getConstructor(String.class).newInstance(name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to instantiate " + type, e);
        }
        data.func_76184_a(root.getCompoundTag("data"));
        loaded.put(name, data);
        return data;
    }

    /** setData. */
    public void func_75745_a(String name, WorldSavedData data) {
        loaded.put(name, data);
    }

    /** Writes each dirty data to its file. */
    public void saveAllData() {
        for (Map.Entry<String, WorldSavedData> e : new ArrayList<Map.Entry<String, WorldSavedData>>(loaded.entrySet())) {
            WorldSavedData data = e.getValue();
            if (data.isDirty()) {
                NBTTagCompound root = new NBTTagCompound();
                root.func_74782_a("data", data.func_189551_b(new NBTTagCompound()));
                NBTIO.write(root, fileFor(e.getKey()));
                data.setDirty(false);
            }
        }
    }
}
