// Stand-in for net.minecraft.entity.ai.attributes.IAttribute: a named attribute with a default value and a valid range.
package net.minecraft.entity.ai.attributes;

public interface IAttribute {
    /** getName, e.g. "generic.maxHealth". */
    String func_111108_a();

    double getDefaultValue();

    double clampValue(double value);
}
