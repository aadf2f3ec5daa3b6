// Stand-in for net.minecraftforge.common.config.ConfigCategory: the properties of one category, by key.
package net.minecraftforge.common.config;

import java.util.Map;
import java.util.TreeMap;

/**
 * Forge's ConfigCategory implements Map<String, Property>; this stub offers only containsKey and
 * remove.
 */
public class ConfigCategory {
    private final String name;
    final Map<String, Property> properties = new TreeMap<String, Property>();
    boolean changed;

    public ConfigCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean containsKey(String key) {
        return properties.containsKey(key);
    }

    public Property remove(String key) {
        Property removed = properties.remove(key);
        if (removed != null) changed = true;
        return removed;
    }
}
