/*
 * Adapts the Java definition builders for statuses, pools, marks and cooldowns to ZenScript. Each
 * nested class owns one Java builder, created from an id in its package-private constructor. Each
 * script method forwards its arguments to that builder unchanged and returns the same wrapper so
 * calls can be chained. Callback setters wrap the script function in a Java lambda that, on each
 * event, puts the Java context inside a new ZsContexts view before calling the script. register()
 * builds the definition from the builder's state at that moment, hands it to StatusworksApi and
 * reports acceptance as a boolean, so configuration calls belong before it.
 */
package com.veldemex.statusworks.compat.crafttweaker;

import com.veldemex.statusworks.api.RegistrationResult;
import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.api.definition.Contribution;
import com.veldemex.statusworks.api.definition.CooldownDefinition;
import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.StatusDefinition;

import crafttweaker.annotations.ZenRegister;

import stanhebben.zenscript.annotations.ZenClass;
import stanhebben.zenscript.annotations.ZenMethod;

/**
 * Fluent script builders for the status, pool, mark and cooldown definitions. Each call is passed
 * straight to the matching Java definition builder; {@code register()} builds and registers it.
 */
public final class ZsBuilders {

    private ZsBuilders() {}

    /**
     * Reduces a registration result to the plain boolean that scripts receive; anything else the
     * result carries is not passed on to the script.
     */
    private static boolean accepted(RegistrationResult result) {
        return result.isAccepted();
    }

    @ZenRegister
    @ZenClass("mods.statusworks.StatusBuilder")
    public static final class Status {

        /**
         * The single Java builder this wrapper mutates; every chained call and register() act on
         * this same instance, so one wrapper describes one definition.
         */
        private final StatusDefinition.Builder b;

        /**
         * Package-private, so scripts cannot construct it directly and must get it from a factory
         * in this package; the id is fixed here and no later call changes it.
         */
        Status(String id) {
            this.b = StatusDefinition.builder(id);
        }

        @ZenMethod
        public Status limit(int limit) {
            b.limit(limit);
            return this;
        }

        @ZenMethod
        public Status defaultDuration(int ticks) {
            b.defaultDuration(ticks);
            return this;
        }

        @ZenMethod
        public Status expiration(String mode) {
            // The mode is passed on as raw text; this wrapper does no checking or conversion of
            // its own.
            b.expiration(mode);
            return this;
        }

        @ZenMethod
        public Status refresh(String rule) {
            b.refresh(rule);
            return this;
        }

        @ZenMethod
        public Status maximumRemaining(int ticks) {
            b.maximumRemaining(ticks);
            return this;
        }

        @ZenMethod
        public Status refreshOnReject(boolean refresh) {
            b.refreshOnReject(refresh);
            return this;
        }

        @ZenMethod
        public Status ownership(String ownership) {
            b.ownership(ownership);
            return this;
        }

        @ZenMethod
        public Status deathRule(String rule) {
            b.deathRule(rule);
            return this;
        }

        @ZenMethod
        public Status onApplied(ZsFunctions.Status f) {
            // The lambda runs when the event fires, not now; each run creates a fresh
            // ZsContexts.Status around the Java context and passes it to the script function f.
            b.onApplied(c -> f.handle(new ZsContexts.Status(c)));
            return this;
        }

        @ZenMethod
        public Status onQuantityChanged(ZsFunctions.Status f) {
            b.onQuantityChanged(c -> f.handle(new ZsContexts.Status(c)));
            return this;
        }

        @ZenMethod
        public Status onRemoved(ZsFunctions.Status f) {
            b.onRemoved(c -> f.handle(new ZsContexts.Status(c)));
            return this;
        }

        @ZenMethod
        public Status onInterval(int ticks, ZsFunctions.Status f) {
            // The tick interval is forwarded unchanged with the wrapped callback; this wrapper
            // does not check it for zero or negative values.
            b.onInterval(ticks, c -> f.handle(new ZsContexts.Status(c)));
            return this;
        }

        @ZenMethod
        public Status contributeAttribute(String attribute, String operation, String form, double value) {
            // The contribution object is built at this call and added to the builder; calling this
            // again adds another contribution rather than replacing the first.
            b.contribute(Contribution.attribute(attribute, operation, form, value));
            return this;
        }

        @ZenMethod
        public Status contributeType(String typeId, String form, double value) {
            // Same as contributeAttribute but targets a contribution type id instead of an
            // attribute, so no operation argument is taken.
            b.contribute(Contribution.type(typeId, form, value));
            return this;
        }

        @ZenMethod
        public Status presentation(ZsPresentation p) {
            // p.build() runs at this call, not at register(), so the presentation reflects p's
            // state at this point.
            b.presentation(p.build());
            return this;
        }

        @ZenMethod
        public boolean register() {
            // Builds from whatever the builder holds right now and registers it; the script sees
            // true only when the result reports acceptance.
            return accepted(StatusworksApi.registerStatus(b.build()));
        }
    }

    @ZenRegister
    @ZenClass("mods.statusworks.PoolBuilder")
    public static final class Pool {

        /**
         * One builder per wrapper, as in Status; all chained Pool calls act on it.
         */
        private final PoolDefinition.Builder b;

        Pool(String id) {
            this.b = PoolDefinition.builder(id);
        }

        @ZenMethod
        public Pool capacity(double capacity) {
            b.capacity(capacity);
            return this;
        }

        @ZenMethod
        public Pool start(String start) {
            b.start(start);
            return this;
        }

        @ZenMethod
        public Pool startAmount(double amount) {
            b.startAmount(amount);
            return this;
        }

        @ZenMethod
        public Pool lifetime(int ticks) {
            b.lifetime(ticks);
            return this;
        }

        /**
         * The rule, direction and rate are forwarded together in one call, so the builder receives
         * all three at once.
         */
        @ZenMethod
        public Pool progression(String rule, String direction, double ratePerSecond) {
            b.progression(rule, direction, ratePerSecond);
            return this;
        }

        /**
         * Target amount and tick count go to the builder as a pair in a single call.
         */
        @ZenMethod
        public Pool toTarget(double target, int ticks) {
            b.toTarget(target, ticks);
            return this;
        }

        @ZenMethod
        public Pool cutoff(double amount) {
            b.cutoff(amount);
            return this;
        }

        @ZenMethod
        public Pool deathRule(String rule) {
            b.deathRule(rule);
            return this;
        }

        @ZenMethod
        public Pool onAmountChanged(ZsFunctions.Pool f) {
            // Each pool event builds a new ZsContexts.Pool around the Java context before the
            // script function runs; the same pattern holds for the other pool callbacks below.
            b.onAmountChanged(c -> f.handle(new ZsContexts.Pool(c)));
            return this;
        }

        @ZenMethod
        public Pool onEmpty(ZsFunctions.Pool f) {
            b.onEmpty(c -> f.handle(new ZsContexts.Pool(c)));
            return this;
        }

        @ZenMethod
        public Pool onFull(ZsFunctions.Pool f) {
            b.onFull(c -> f.handle(new ZsContexts.Pool(c)));
            return this;
        }

        @ZenMethod
        public Pool onTargetReached(ZsFunctions.Pool f) {
            b.onTargetReached(c -> f.handle(new ZsContexts.Pool(c)));
            return this;
        }

        @ZenMethod
        public Pool onRemoved(ZsFunctions.Pool f) {
            b.onRemoved(c -> f.handle(new ZsContexts.Pool(c)));
            return this;
        }

        @ZenMethod
        public Pool contributeAttribute(String attribute, String operation, String form, double value) {
            b.contribute(Contribution.attribute(attribute, operation, form, value));
            return this;
        }

        @ZenMethod
        public Pool contributeType(String typeId, String form, double value) {
            b.contribute(Contribution.type(typeId, form, value));
            return this;
        }

        @ZenMethod
        public Pool updateStep(double percentOfCapacity) {
            // The step is given as a percentage of capacity and passed on unchanged; this wrapper
            // does not convert it to an absolute amount.
            b.updateStep(percentOfCapacity);
            return this;
        }

        @ZenMethod
        public Pool presentation(ZsPresentation p) {
            b.presentation(p.build());
            return this;
        }

        @ZenMethod
        public boolean register() {
            // Builds the pool definition and registers it; only acceptance is reported back to the
            // script.
            return accepted(StatusworksApi.registerPool(b.build()));
        }
    }

    @ZenRegister
    @ZenClass("mods.statusworks.MarkBuilder")
    public static final class Mark {

        /**
         * The Java mark builder shared by every chained call on this wrapper.
         */
        private final MarkDefinition.Builder b;

        Mark(String id) {
            this.b = MarkDefinition.builder(id);
        }

        @ZenMethod
        public Mark targetLimit(int targets) {
            b.targetLimit(targets);
            return this;
        }

        /**
         * Forwarded with no argument; the wrapper keeps no flag of its own, so the builder alone
         * settles how this combines with targetLimit.
         */
        @ZenMethod
        public Mark unlimitedTargets() {
            b.unlimitedTargets();
            return this;
        }

        @ZenMethod
        public Mark overflow(String rule) {
            b.overflow(rule);
            return this;
        }

        @ZenMethod
        public Mark refresh(String rule) {
            b.refresh(rule);
            return this;
        }

        @ZenMethod
        public Mark maximumRemaining(int ticks) {
            b.maximumRemaining(ticks);
            return this;
        }

        @ZenMethod
        public Mark defaultDuration(int ticks) {
            b.defaultDuration(ticks);
            return this;
        }

        /**
         * Like unlimitedTargets, this only forwards the call; how it interacts with
         * defaultDuration is left to the Java builder.
         */
        @ZenMethod
        public Mark noDuration() {
            b.noDuration();
            return this;
        }

        @ZenMethod
        public Mark keepOnSourceDeath(boolean keep) {
            b.keepOnSourceDeath(keep);
            return this;
        }

        @ZenMethod
        public Mark keepOnTargetDeath(boolean keep) {
            b.keepOnTargetDeath(keep);
            return this;
        }

        @ZenMethod
        public Mark maximumDistance(double blocks) {
            b.maximumDistance(blocks);
            return this;
        }

        @ZenMethod
        public Mark maximumInactive(int ticks) {
            b.maximumInactive(ticks);
            return this;
        }

        @ZenMethod
        public Mark onInterval(int ticks, ZsFunctions.Mark f) {
            // Each interval run wraps the Java mark context in a new ZsContexts.Mark before
            // handing it to the script.
            b.onInterval(ticks, c -> f.handle(new ZsContexts.Mark(c)));
            return this;
        }

        @ZenMethod
        public Mark onApplied(ZsFunctions.Mark f) {
            b.onApplied(c -> f.handle(new ZsContexts.Mark(c)));
            return this;
        }

        @ZenMethod
        public Mark onInactive(ZsFunctions.Mark f) {
            b.onInactive(c -> f.handle(new ZsContexts.Mark(c)));
            return this;
        }

        @ZenMethod
        public Mark onActive(ZsFunctions.Mark f) {
            b.onActive(c -> f.handle(new ZsContexts.Mark(c)));
            return this;
        }

        @ZenMethod
        public Mark onRemoved(ZsFunctions.Mark f) {
            b.onRemoved(c -> f.handle(new ZsContexts.Mark(c)));
            return this;
        }

        @ZenMethod
        public Mark contributeAttribute(String side, String attribute, String operation, String form, double value) {
            // Unlike the other builders, mark contributions take a side string first; it is passed
            // to the builder unchanged next to the contribution.
            b.contribute(side, Contribution.attribute(attribute, operation, form, value));
            return this;
        }

        @ZenMethod
        public Mark contributeType(String side, String typeId, String form, double value) {
            // Same side-first form as contributeAttribute, for a contribution type id.
            b.contribute(side, Contribution.type(typeId, form, value));
            return this;
        }

        @ZenMethod
        public Mark presentation(ZsPresentation p) {
            b.presentation(p.build());
            return this;
        }

        @ZenMethod
        public boolean register() {
            // Builds the mark definition and registers it; the boolean is the result's acceptance
            // flag.
            return accepted(StatusworksApi.registerMark(b.build()));
        }
    }

    @ZenRegister
    @ZenClass("mods.statusworks.CooldownBuilder")
    public static final class Cooldown {

        /**
         * The Java cooldown builder; ZsCooldowns.define creates this wrapper, and every call here
         * mutates this builder.
         */
        private final CooldownDefinition.Builder b;

        Cooldown(String id) {
            this.b = CooldownDefinition.builder(id);
        }

        @ZenMethod
        public Cooldown defaultDuration(int ticks) {
            b.defaultDuration(ticks);
            return this;
        }

        @ZenMethod
        public Cooldown deathRule(String rule) {
            b.deathRule(rule);
            return this;
        }

        @ZenMethod
        public Cooldown contributeAttribute(String attribute, String operation, String form, double value) {
            b.contribute(Contribution.attribute(attribute, operation, form, value));
            return this;
        }

        @ZenMethod
        public Cooldown contributeType(String typeId, String form, double value) {
            b.contribute(Contribution.type(typeId, form, value));
            return this;
        }

        @ZenMethod
        public Cooldown onEnded(ZsFunctions.Cooldown f) {
            // The ended callback receives a new ZsContexts.Cooldown on each run, built around the
            // Java context.
            b.onEnded(c -> f.handle(new ZsContexts.Cooldown(c)));
            return this;
        }

        @ZenMethod
        public Cooldown presentation(ZsPresentation p) {
            b.presentation(p.build());
            return this;
        }

        @ZenMethod
        public boolean register() {
            // Builds the cooldown definition and registers it, returning only whether it was
            // accepted.
            return accepted(StatusworksApi.registerCooldown(b.build()));
        }
    }
}
