package com.veldemex.statusworks.core.contribution;

import com.veldemex.statusworks.api.definition.AttributeOperation;
import com.veldemex.statusworks.api.definition.Contribution;
import com.veldemex.statusworks.api.definition.ValueForm;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Key namespaces for contributions and the form arithmetic behind their values. */
public final class ContributionValues {

    /**
     * Grows by one entry per distinct key and is never cleared.
     */
    private static final Map<String, UUID> MODIFIER_IDS = new ConcurrentHashMap<>();

    private ContributionValues() {
    }

    /** Stable key of one contribution of a definition. */
    public static String key(String kind, String definitionId, int index) {
        // For example, key("mark", "foo", 2) gives "mark:foo#2".
        return kind + ":" + definitionId + "#" + index;
    }

    /** Key of a mark contribution, qualified by side and the other entity's id. */
    public static String markKey(String definitionId, int index, String role, UUID id) {
        return key("mark", definitionId, index) + "@" + role + ":" + id;
    }

    /** Whether the key belongs to mark contributions. */
    public static boolean isMarkKey(String key) {
        // Matches both key("mark", ...) and markKey(...), since both begin with "mark:".
        return key.startsWith("mark:");
    }

    /** Stable attribute modifier uuid for a key. */
    public static UUID modifierId(String key) {
        // A name-based uuid, so the same key always yields the same uuid, also across runs. The
        // cache only saves rehashing.
        return MODIFIER_IDS.computeIfAbsent(key, k -> UUID.nameUUIDFromBytes(("statusworks:" + k).getBytes(StandardCharsets.UTF_8)));
    }

    /** Vanilla operation code for the stat operation. */
    public static int operation(AttributeOperation operation) {
        // Vanilla codes are 0 add, 1 multiply base and 2 multiply total. Every other operation
        // maps to 0, and a null operation throws NullPointerException from the switch.
        switch (operation) {
            case MULTIPLY_BASE: return 1;
            case MULTIPLY_TOTAL: return 2;
            default: return 0;
        }
    }

    /** Status value for the stacks. */
    public static double forStatus(Contribution contribution, int stacks) {
        // Only PER_STACK scales with stacks: value 0.5 at 3 stacks gives 1.5. Every other form
        // ignores stacks.
        return contribution.form() == ValueForm.PER_STACK ? contribution.value() * stacks : contribution.value();
    }

    /** Pool value for the amount and capacity, with optional stepping of the fill. */
    public static double forPool(Contribution contribution, double amount, double capacity, double stepPercent) {
        double fill = steppedFill(amount, capacity, stepPercent);
        if (contribution.form() == ValueForm.PER_FILL) {
            return contribution.value() * fill;
        }
        if (contribution.form() == ValueForm.PER_AMOUNT) {
            // fill times capacity is the amount after stepping. For example, value 2 with amount
            // 37 of 100 and step 10 gives fill 0.4, so the result is 80.
            return contribution.value() * fill * capacity;
        }
        return contribution.value();
    }

    /** Fill fraction; with a valid step, rounded to it and clamped to [step, 1 - step] unless empty or full. */
    public static double steppedFill(double amount, double capacity, double stepPercent) {
        // The negated comparison also sends a NaN capacity to 0.
        if (!(capacity > 0.0) || amount <= 0.0) {
            return 0.0;
        }
        if (amount >= capacity) {
            return 1.0;
        }
        double fill = amount / capacity;
        double step = stepPercent / 100.0;
        // A step of zero, negative, NaN or 0.5 and above disables stepping. From 0.5 up, [step, 1
        // - step] would be empty.
        if (!(step > 0.0) || step >= 0.5) {
            return fill;
        }
        // With step 10: amount 3 of 100 rounds to 0 and is clamped up to 0.1, and 96 rounds to 1.0
        // and is clamped down to 0.9. A pool that is neither empty nor full never reads as either.
        double stepped = Math.round(fill / step) * step;
        return Math.max(step, Math.min(1.0 - step, stepped));
    }
}
