// Stand-in for net.minecraft.entity.ai.attributes.RangedAttribute: an attribute whose value is clamped to [min, max].
package net.minecraft.entity.ai.attributes;

public class RangedAttribute implements IAttribute {
    private final String name;
    private final double defaultValue;
    private final double min;
    private final double max;

    /**
     * There are no checks here, whereas vanilla rejects a min above max or a default out of range.
     */
    public RangedAttribute(String name, double defaultValue, double min, double max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    @Override public String func_111108_a() { return name; }

    @Override public double getDefaultValue() { return defaultValue; }

    @Override public double clampValue(double value) {
        return Math.max(min, Math.min(max, value));
    }

    @Override public String toString() { return name; }
}
