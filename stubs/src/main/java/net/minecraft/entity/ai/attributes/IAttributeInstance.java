// Stand-in for net.minecraft.entity.ai.attributes.IAttributeInstance: one entity's value of an attribute with its modifiers.
package net.minecraft.entity.ai.attributes;

import java.util.Collection;
import java.util.UUID;

public interface IAttributeInstance {
    /** getAttribute. */
    IAttribute func_111123_a();

    double getBaseValue();

    void setBaseValue(double value);

    Collection<AttributeModifier> getModifiers();

    /** getModifier, null when absent. */
    AttributeModifier func_111127_a(UUID id);

    /** applyModifier; throws IllegalArgumentException when a modifier with the same id is applied already. */
    void func_111121_a(AttributeModifier modifier);

    /** removeModifier by id. */
    void func_188479_b(UUID id);

    /** getAttributeValue: base, then operations 0, 1 and 2, clamped by the attribute. */
    double func_111126_e();
}
