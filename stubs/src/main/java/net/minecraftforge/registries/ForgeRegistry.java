// Stand-in for net.minecraftforge.registries.ForgeRegistry: a name-ordered map of registered values.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.util.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<ResourceLocation, V>();

    @Override
    public void register(ResourceLocation key, V value) {
        if (byName.containsKey(key)) throw new IllegalArgumentException("Duplicate registration " + key);
        byName.put(key, value);
    }

    @Override public boolean containsKey(ResourceLocation key) { return byName.containsKey(key); }

    @Override public V getValue(ResourceLocation key) { return byName.get(key); }

    @Override public Collection<V> getValuesCollection() { return new ArrayList<V>(byName.values()); }

    @Override public Iterator<V> iterator() { return getValuesCollection().iterator(); }
}
