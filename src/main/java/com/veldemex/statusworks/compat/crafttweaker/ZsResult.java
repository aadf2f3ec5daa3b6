/*
 * Flattens five kinds of API outcome (stack, count, pool, cooldown and mark changes), plus early
 * failures, into one immutable value with a fixed set of script getters. Each factory fills only
 * the fields its source type carries and gives the rest neutral values: 0 for counts, 0.0 for
 * before and after, and "" for text. A script can therefore read any getter on any result without
 * a null check.
 */
package com.veldemex.statusworks.compat.crafttweaker;

import com.veldemex.statusworks.api.CooldownChange;
import com.veldemex.statusworks.api.CountChange;
import com.veldemex.statusworks.api.MarkResult;
import com.veldemex.statusworks.api.PoolChange;
import com.veldemex.statusworks.api.StackChange;

import crafttweaker.annotations.ZenRegister;

import stanhebben.zenscript.annotations.ZenClass;
import stanhebben.zenscript.annotations.ZenGetter;
import stanhebben.zenscript.annotations.ZenMethod;

/**
 * The outcome of a statusworks operation, legible without parsing.
 */
@ZenRegister
@ZenClass("mods.statusworks.Result")
public final class ZsResult {

    private final boolean succeeded;
    private final String failure;
    private final int added;
    private final int rejected;
    private final double before;
    private final double after;
    private final String outcome;
    private final String replacedTarget;

    private ZsResult(boolean succeeded, String failure, int added, int rejected,
                     double before, double after, String outcome, String replacedTarget) {
        this.succeeded = succeeded;
        // A null failure becomes "", so failure() never returns null and asString() never prints
        // "null".
        this.failure = failure == null ? "" : failure;
        this.added = added;
        this.rejected = rejected;
        this.before = before;
        this.after = after;
        this.outcome = outcome;
        this.replacedTarget = replacedTarget;
    }

    static ZsResult of(StackChange c) {
        // Stack changes report how many stacks were added and rejected. before and after stay 0.0
        // because a stack change carries neither.
        return new ZsResult(c.succeeded(), c.failure(), c.added(), c.rejected(), 0.0, 0.0, "", "");
    }

    static ZsResult of(CountChange c) {
        // Count, pool and cooldown changes share one shape: before and after are copied, and added
        // and rejected stay 0.
        return new ZsResult(c.succeeded(), c.failure(), 0, 0, c.before(), c.after(), "", "");
    }

    static ZsResult of(PoolChange c) {
        return new ZsResult(c.succeeded(), c.failure(), 0, 0, c.before(), c.after(), "", "");
    }

    static ZsResult of(CooldownChange c) {
        return new ZsResult(c.succeeded(), c.failure(), 0, 0, c.before(), c.after(), "", "");
    }

    static ZsResult of(MarkResult r) {
        // reason() is read only on failure, so a successful mark always has failure "", whatever
        // its reason holds.
        return new ZsResult(r.succeeded(), r.succeeded() ? "" : r.reason(),
                0, 0, 0.0, 0.0, r.outcome().text(), ScriptValues.text(r.replacedTarget()));
    }

    /**
     * For requests that fail before reaching the API, such as ZsStatuses given a source string
     * that is not a uuid.
     */
    static ZsResult failed(String failure) {
        return new ZsResult(false, failure, 0, 0, 0.0, 0.0, "", "");
    }

    @ZenGetter("succeeded") public boolean succeeded() {
        return succeeded;
    }

    @ZenGetter("failure") public String failure() {
        return failure;
    }

    @ZenGetter("added") public int added() {
        return added;
    }

    @ZenGetter("rejected") public int rejected() {
        return rejected;
    }

    @ZenGetter("before") public double before() {
        return before;
    }

    @ZenGetter("after") public double after() {
        return after;
    }

    /** What a mark operation did, as text; "" on any other operation. */
    @ZenGetter("outcome") public String outcome() {
        return outcome;
    }

    /** The target a mark operation replaced, as text; "" on any other operation. */
    @ZenGetter("replacedTarget") public String replacedTarget() {
        return replacedTarget;
    }

    @ZenMethod
    public String asString() {
        // For example, a failure "no such status" gives "failed: no such status". On success the
        // failure text is ignored.
        return succeeded ? "succeeded" : "failed: " + failure;
    }

}
