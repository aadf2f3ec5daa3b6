package com.veldemex.statusworks.core.contribution;

import java.util.Objects;

/**
 * One applied effect. Value entries never carry an attribute operation.
 */
public final class Applied {

    /** True for a vanilla attribute contribution, false for a value one. */
    public final boolean attribute;
    /** Attribute registry name, or the contribution-type identifier. */
    public final String target;
    /** Always -1 on value entries; the raw operation number on attributes. */
    public final int operation;
    public final double value;

    /**
     * @param operation raw operation number; ignored (stored as -1) when
     *     {@code attribute} is false, since value entries have no
     *     operation
     */
    public Applied(boolean attribute, String target, int operation,
            double value) {
        this.attribute = attribute;
        this.target = target;
        // Normalised so that value entries compare and hash alike, whatever operation the caller
        // passed.
        this.operation = attribute ? operation : -1;
        this.value = value;
    }

    /**
     * The same slot (kind, target and operation), ignoring only the
     * number — value changes are updates, not remove-plus-apply.
     */
    public boolean sameTarget(Applied other) {
        // target must be non-null, since it is dereferenced here.
        return attribute == other.attribute
                && operation == other.operation
                && target.equals(other.target);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Applied)) {
            return false;
        }
        Applied other = (Applied) o;
        // Double.compare matches the boxed Double in hashCode: NaN equals NaN, while 0.0 and -0.0
        // differ.
        return sameTarget(other)
                && Double.compare(value, other.value) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(attribute, target, operation, value);
    }

    @Override
    public String toString() {
        return (attribute ? "attribute " + target + " op=" + operation
                : "type " + target) + " value=" + value;
    }
}
