/*
 * Checks the contribution helpers without a running game. ContributionValues is checked for keys,
 * modifier ids, value forms and stepped fill. ContributionPlan is checked for its diff between
 * desired and applied entries, and PassSerializer for its limit of eight passes in a row per key.
 * The pass tests build passes that request themselves again to push the serializer past that
 * limit.
 */
package com.veldemex.statusworks.core.contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.api.definition.Contribution;
import com.veldemex.statusworks.api.definition.ValueForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

/** The rules contributions rest on: keys and modifier ids, value forms, step rounding, the plan, passes. */
public class ContributionRulesTest {

    @Test
    public void eachKeyHasItsOwnModifierIdStableAcrossRuns() {
        String status = ContributionValues.key("status", "x:y", 0);
        String pool = ContributionValues.key("pool", "x:y", 0);
        String mark = ContributionValues.markKey("x:y", 0, "source", UUID.randomUUID());
        // The modifier id is a name-based UUID of "statusworks:" plus the key, so a key always
        // maps to the same id across runs and different keys get different ids.
        assertEquals(UUID.nameUUIDFromBytes(("statusworks:" + status).getBytes()), ContributionValues.modifierId(status));
        assertNotEquals(ContributionValues.modifierId(status), ContributionValues.modifierId(pool));
        assertTrue(ContributionValues.isMarkKey(mark));
        assertFalse(ContributionValues.isMarkKey(status));
    }

    @Test
    public void valueFormsAndStepRoundingWhereOnlyEmptyOrFullReachTheEnds() {
        assertEquals(0.5, ContributionValues.forStatus(Contribution.type("t", ValueForm.FIXED, 0.5), 3), 1e-9);
        // FIXED ignores the amount and capacity. On the next line PER_AMOUNT multiplies: 37 × 2 =
        // 74.
        assertEquals(3, ContributionValues.forPool(Contribution.type("t", ValueForm.FIXED, 3), 50, 200, 1), 1e-9);
        assertEquals(74, ContributionValues.forPool(Contribution.type("t", ValueForm.PER_AMOUNT, 2), 37, 100, 0), 1e-9);
        // 3 of 100 at step 10 shows 0.1, not 0, because only an empty pool shows 0 and only a full
        // one shows 1.0.
        assertEquals(0.1, ContributionValues.steppedFill(3, 100, 10), 1e-9);
        assertEquals(0.0, ContributionValues.steppedFill(0, 100, 10), 0);
        assertEquals(1.0, ContributionValues.steppedFill(100, 100, 10), 0);
        assertEquals(0.03, ContributionValues.steppedFill(3, 100, 50), 1e-9);
        // A zero capacity yields 0 rather than dividing by zero.
        assertEquals(0.0, ContributionValues.steppedFill(3, 0, 10), 0);
    }

    @Test
    public void planRemovesChangedSlotsAndReappliesChangedOrMissingEntries() {
        Map<String, Applied> applied = new LinkedHashMap<>();
        applied.put("same", new Applied(true, "generic.armor", 0, 2));
        applied.put("value", new Applied(true, "generic.armor", 0, 2));
        applied.put("slot", new Applied(true, "generic.armor", 0, 2));
        applied.put("gone", new Applied(false, "t", 0, 2));
        Map<String, Applied> desired = new LinkedHashMap<>(applied);
        desired.remove("gone");
        desired.put("value", new Applied(true, "generic.armor", 0, 3));
        desired.put("slot", new Applied(true, "generic.armor", 2, 2));
        desired.put("new", new Applied(false, "t", 5, 1));
        // slot's third argument changes from 0 to 2, so its old entry is removed and reapplied.
        // value changes only its number and is just reapplied. gone is removed, new is applied,
        // and same is left alone.
        ContributionPlan plan = ContributionPlan.diff(desired, applied, key -> true);
        assertEquals(Arrays.asList("slot", "gone"), plan.remove);
        assertEquals(Arrays.asList("value", "slot", "new"), plan.apply);
        // With the predicate answering false for every key, each desired entry is listed for
        // apply, unchanged same included.
        assertEquals(Arrays.asList("same", "value", "slot", "new"),
                ContributionPlan.diff(desired, applied, key -> false).apply);
        // Diffing a map against itself gives an empty plan.
        assertTrue(ContributionPlan.diff(applied, applied, key -> true).isEmpty());
    }

    @Test
    public void passesPastEightInARowWaitForALaterTickUnlessTheEntityIsGone() {
        PassSerializer<String> passes = new PassSerializer<>(e -> { });
        int[] runs = {0};
        Runnable[] pass = new Runnable[1];
        // Each run requests itself again, so without the serializer's limit this would recurse
        // without end.
        pass[0] = () -> {
            runs[0]++;
            passes.request("e", pass[0], pass[0]);
        };
        // The request runs at once and nested requests keep running until 8 in a row; the ninth is
        // deferred. runDeferred on the same tick does not drain it, so runs stays 8.
        passes.request("e", pass[0], pass[0]);
        passes.runDeferred(e -> true);
        assertEquals("not drained on the tick it was deferred", 8, runs[0]);

        List<String> order = new ArrayList<>();
        // Both inner requests are made while k's pass is running. The one marked true runs its
        // first runnable, the other runs neither of its own, and "plain" appears only once after
        // "kept".
        passes.request("k", () -> {
            passes.request("k", () -> order.add("kept"), () -> order.add("plain"), true);
            passes.request("k", () -> order.add("never"), () -> order.add("plain"));
            order.add("first");
        }, () -> order.add("plain"));
        assertEquals(Arrays.asList("first", "kept", "plain"), order);

        // On the next tick, a predicate answering false treats the entity as gone, so e's deferred
        // pass is dropped without running and nothing is left waiting.
        passes.nextTick();
        passes.runDeferred(e -> false);
        assertEquals(8, runs[0]);
        assertFalse(passes.hasWaitingWork("e"));
    }

    @Test
    public void aDrainRunsEveryOwedPassAndAThrowLeavesTheStatesNotReachedDeferred() {
        PassSerializer<String> passes = new PassSerializer<>(e -> { });
        List<String> order = new ArrayList<>();
        Runnable[] pass = new Runnable[1];
        pass[0] = () -> {
            order.add("pass");
            // At the eighth entry the pass also queues a kept request. After that it stops
            // requesting, so the chain ends.
            if (order.size() == 8) {
                passes.request("y", () -> order.add("kept"), pass[0], true);
            }
            if (order.size() <= 8) {
                passes.request("y", pass[0], pass[0]);
            }
        };
        passes.request("y", pass[0], pass[0]);
        passes.nextTick();
        passes.runDeferred(e -> true);
        // The drain on the next tick runs the kept request before the ordinary owed pass.
        assertEquals(Arrays.asList("kept", "pass"), order.subList(8, order.size()));

        // Both throw when resumed; whichever the drain reaches second keeps its work.
        Map<String, Integer> runs = new LinkedHashMap<>();
        for (String state : Arrays.asList("a", "b")) {
            Runnable[] busy = new Runnable[1];
            busy[0] = () -> {
                // Each state runs 8 passes in a row. Its resumed pass is the ninth call and
                // throws.
                if (runs.merge(state, 1, Integer::sum) > 8) {
                    throw new IllegalStateException(state);
                }
                passes.request(state, busy[0], busy[0]);
            };
            passes.request(state, busy[0], busy[0]);
        }
        passes.nextTick();
        try {
            passes.runDeferred(e -> true);
        } catch (IllegalStateException expected) {
            // The first throw ends the drain, so the two isDeferred answers differ whichever order
            // the drain used.
            assertNotEquals(passes.isDeferred("a"), passes.isDeferred("b"));
            return;
        }
        // Reached only if runDeferred returned without throwing.
        throw new AssertionError("the resumed pass did not throw");
    }
}
