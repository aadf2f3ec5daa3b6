// Stand-in for net.minecraftforge.registries.IForgeRegistry: a registry of values by resource name.
package net.minecraftforge.registries;

import java.util.Collection;
import javax.annotation.Nullable;
import net.minecraft.util.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    /** The value under this name, null when absent. */
    @Nullable
    V getValue(ResourceLocation key);

    Collection<V> getValuesCollection();
}
