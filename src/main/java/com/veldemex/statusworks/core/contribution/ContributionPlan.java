package com.veldemex.statusworks.core.contribution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The difference between the desired contributions and the applied ones:
 * an applied entry whose slot (kind, target, operation) is no longer
 * desired is removed; a desired entry that is missing, has another value
 * or is not present on the entity is applied.
 */
public final class ContributionPlan {

    public final List<String> remove;
    public final List<String> apply;

    private ContributionPlan(List<String> remove, List<String> apply) {
        // Read-only views, so callers cannot edit the plan.
        this.remove = Collections.unmodifiableList(remove);
        this.apply = Collections.unmodifiableList(apply);
    }

    /**
     * @param present whether the applied entry under this key is actually
     *     in effect on the entity
     */
    public static ContributionPlan diff(Map<String, Applied> desired,
            Map<String, Applied> applied, Predicate<String> present) {
        List<String> remove = new ArrayList<>();
        List<String> apply = new ArrayList<>();

        // entries no longer wanted in the same slot
        for (Map.Entry<String, Applied> e : applied.entrySet()) {
            Applied want = desired.get(e.getKey());
            // A slot change under the same key lands in remove here and, being unequal, also in
            // apply below. Callers must process removals first.
            if (want == null || !want.sameTarget(e.getValue())) {
                remove.add(e.getKey());
            }
        }
        // missing, changed or not present entries
        for (Map.Entry<String, Applied> e : desired.entrySet()) {
            Applied have = applied.get(e.getKey());
            // Thanks to short-circuiting, present is only asked about keys whose recorded entry is
            // equal to the desired one.
            if (have == null || !have.equals(e.getValue())
                    || !present.test(e.getKey())) {
                apply.add(e.getKey());
            }
        }
        return new ContributionPlan(remove, apply);
    }

    public boolean isEmpty() {
        return remove.isEmpty() && apply.isEmpty();
    }
}
