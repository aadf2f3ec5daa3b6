// Stand-in for net.minecraft.entity.ai.attributes.AbstractAttributeMap: an entity's attribute instances by name.
package net.minecraft.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbstractAttributeMap {
    /**
     * Names must match exactly here, whereas vanilla looks them up case-insensitively and keeps
     * this class abstract.
     */
    private final Map<String, IAttributeInstance> byName = new LinkedHashMap<String, IAttributeInstance>();
    public IAttributeInstance registerAttribute(IAttribute attribute) {
        if (byName.containsKey(attribute.func_111108_a())) {
            throw new IllegalArgumentException("Attribute is already registered!");
        }
        IAttributeInstance instance = new ModifiableAttributeInstance(attribute);
        byName.put(attribute.func_111108_a(), instance);
        return instance;
    }

    public IAttributeInstance getAttributeInstance(IAttribute attribute) {
        return byName.get(attribute.func_111108_a());
    }

    /** getAttributeInstanceByName, null when absent. */
    public IAttributeInstance func_111152_a(String name) {
        return byName.get(name);
    }

    /** getAllAttributes. */
    public Collection<IAttributeInstance> func_111146_a() {
        return new ArrayList<IAttributeInstance>(byName.values());
    }
}
