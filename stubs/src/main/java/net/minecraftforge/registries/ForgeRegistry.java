// Stand-in for net.minecraftforge.registries.ForgeRegistry: a name-ordered map of registered values.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.util.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<ResourceLocation, V>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<V, ResourceLocation>();

    @Override
    public void register(ResourceLocation key, V value) {
        if (byName.containsKey(key)) throw new IllegalArgumentException("Duplicate registration " + key);
        byName.put(key, value);
        byValue.put(value, key);
    }

    @Override public boolean containsKey(ResourceLocation key) { return byName.containsKey(key); }

    @Override public V getValue(ResourceLocation key) { return byName.get(key); }

    @Override public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override public Set<ResourceLocation> getKeys() { return new LinkedHashSet<ResourceLocation>(byName.keySet()); }

    @Override public Collection<V> getValuesCollection() { return new ArrayList<V>(byName.values()); }

    @Override public Iterator<V> iterator() { return getValuesCollection().iterator(); }
}
