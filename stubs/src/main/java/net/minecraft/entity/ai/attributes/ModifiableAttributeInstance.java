// Stand-in for net.minecraft.entity.ai.attributes.ModifiableAttributeInstance: base value plus modifiers.
package net.minecraft.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Vanilla's instance belongs to an attribute map, caches its value until a change, tells the map
 * of changes and adds modifiers from parent attributes; this one does none of that and recomputes
 * the value on every read.
 */
public class ModifiableAttributeInstance implements IAttributeInstance {
    private final IAttribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<UUID, AttributeModifier>();
    private double baseValue;

    public ModifiableAttributeInstance(IAttribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    @Override public IAttribute func_111123_a() { return attribute; }

    @Override public double getBaseValue() { return baseValue; }

    @Override public void setBaseValue(double value) {
        baseValue = value;
    }

    @Override public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<AttributeModifier>(modifiers.values());
    }

    @Override public AttributeModifier func_111127_a(UUID id) { return modifiers.get(id); }

    @Override public void func_111121_a(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getID())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getID(), modifier);
    }

    @Override public void func_188479_b(UUID id) {
        modifiers.remove(id);
    }

    @Override public double func_111126_e() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == 0) value += m.getAmount();
        double result = value;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == 1) result += value * m.getAmount();
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == 2) result *= 1.0D + m.getAmount();
        return attribute.clampValue(result);
    }
}
