// Stand-in for net.minecraft.util.ResourceLocation: a lower-case "namespace:path" name.
package net.minecraft.util;

import java.util.Locale;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = (namespace == null || namespace.isEmpty() ? "minecraft" : namespace).toLowerCase(Locale.ROOT);
        this.path = path.toLowerCase(Locale.ROOT);
    }

    public ResourceLocation(String name) {
        this(name.indexOf(':') >= 0 ? name.substring(0, name.indexOf(':')) : "minecraft",
             name.indexOf(':') >= 0 ? name.substring(name.indexOf(':') + 1) : name);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        // Compares the joined string, unlike the real class, which compares namespace first and
        // then path.
        return toString().compareTo(o.toString());
    }
}
