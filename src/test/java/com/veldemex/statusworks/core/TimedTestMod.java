/*
 * Registers, in preInit, one or more definitions of each timed kind so tests can drive them
 * through the game. The statuses differ in expiration, ownership and refresh rules, the pools in
 * fixed, percent and target flow, and there are a cooldown and marks. Callbacks append text to the
 * shared EVENTS list, which tests read and empty through take. The two booleans record whether
 * registration was still open and accepted at preInit, which RegistrationJobsTest asserts.
 */
package com.veldemex.statusworks.core;

import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.api.definition.AttributeOperation;
import com.veldemex.statusworks.api.definition.Contribution;
import com.veldemex.statusworks.api.definition.CooldownDefinition;
import com.veldemex.statusworks.api.definition.Direction;
import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.Overflow;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.PoolStart;
import com.veldemex.statusworks.api.definition.RefreshRule;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.api.definition.ValueForm;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/** A test mod that registers timed definitions through StatusworksApi in preInit and logs each callback to EVENTS. */
@Mod(modid = "timed", name = "Timed state test", version = "1.0", dependencies = "required-after:statusworks")
public class TimedTestMod {

    /**
     * A plain ArrayList shared by every callback. Tests call take between steps so each read sees
     * only what was logged since the previous one.
     */
    public static final List<String> EVENTS = new ArrayList<>();
    /**
     * Starts true, so a preInit that never ran would leave a value that RegistrationJobsTest's
     * assertFalse rejects.
     */
    public static boolean frozenInPreInit = true;
    public static boolean acceptedInPreInit;

    /** The events logged since the last call. */
    public static String take() {
        // Joined with newlines so a test can count events by splitting on "\n". An empty list
        // gives an empty string.
        String out = String.join("\n", EVENTS);
        EVENTS.clear();
        return out;
    }

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        frozenInPreInit = StatusworksApi.isFrozen();
        // Only this registration's result is kept, in acceptedInPreInit. The shared status's
        // callbacks log the context, and some log the entity too, so tests can tell where each
        // event came from.
        acceptedInPreInit = StatusworksApi.registerStatus(StatusDefinition.builder("timed:shared").limit(3)
                .defaultDuration(40)
                .onApplied(c -> EVENTS.add("applied " + c + " on " + c.entity().func_70005_c_()))
                .onQuantityChanged(c -> EVENTS.add("quantity " + c))
                .onRemoved(c -> EVENTS.add("removed " + c))
                .onInterval(10, c -> EVENTS.add("interval " + c + " on " + c.entity().func_70005_c_()))
                .build()).isAccepted();
        // Same shape as timed:shared but with gradual expiration, per-source ownership and a limit
        // of 2.
        StatusworksApi.registerStatus(StatusDefinition.builder("timed:owned").limit(2).defaultDuration(20)
                .expiration("gradual").ownership("per_source").build());
        // EXTEND refresh with maximumRemaining(50), and refreshOnReject(false) for an apply that
        // meets the limit of 2.
        StatusworksApi.registerStatus(StatusDefinition.builder("timed:extend").limit(2).defaultDuration(30)
                .refresh(RefreshRule.EXTEND).maximumRemaining(50).refreshOnReject(false).build());
        StatusworksApi.registerStatus(StatusDefinition.builder("timed:preserve").limit(5).defaultDuration(30)
                .refresh(RefreshRule.PRESERVE).build());
        StatusworksApi.registerStatus(StatusDefinition.builder("timed:independent").limit(5).defaultDuration(10)
                .expiration("independent").build());
        StatusworksApi.registerStatus(StatusDefinition.builder("timed:none").limit(5).expiration("none").build());
        // onApplied throws only when func_70005_c_ returns "Alex", while onQuantityChanged always
        // logs. CallbackJobsTest uses this to count failures on one entity and successes on
        // another. The limit of 99 leaves room for repeated applies.
        StatusworksApi.registerStatus(StatusDefinition.builder("timed:faulty").limit(99)
                .onApplied(c -> {
                    if (c.entity().func_70005_c_().equals("Alex")) throw new IllegalStateException("faulty");
                })
                .onQuantityChanged(c -> EVENTS.add("faulty quantity " + c.countAfter()))
                .build());
        // othermod.mana is an attribute the server does not know, so RegistrationJobsTest expects
        // this definition to be reported invalid at server start and its applies to be refused.
        StatusworksApi.registerStatus(StatusDefinition.builder("timed:mana").contribute(
                Contribution.attribute("othermod.mana", AttributeOperation.ADD, ValueForm.FIXED, 1)).build());

        // A fixed FILL flow of 20 against a capacity of 10, logging every amount, full, empty and
        // removal callback.
        StatusworksApi.registerPool(PoolDefinition.builder("timed:fixed").capacity(10).fixed(Direction.FILL, 20)
                .onAmountChanged(c -> EVENTS.add("amount " + c))
                .onFull(c -> EVENTS.add("full " + c))
                .onEmpty(c -> EVENTS.add("empty " + c))
                .onRemoved(c -> EVENTS.add("pool removed " + c))
                .build());
        // Each remaining pool isolates one flow form: percent of capacity starting full, percent
        // of current with a cutoff of 40, toTarget(80, 40), and a lifetime of 30 with no flow.
        // Each logs only the callback its test checks.
        StatusworksApi.registerPool(PoolDefinition.builder("timed:capacity").capacity(20).start(PoolStart.FULL)
                .percentOfCapacity(Direction.DRAIN, 100).onEmpty(c -> EVENTS.add("empty " + c)).build());
        StatusworksApi.registerPool(PoolDefinition.builder("timed:current").capacity(100).start(PoolStart.FULL)
                .percentOfCurrent(Direction.DRAIN, 50).cutoff(40).build());
        StatusworksApi.registerPool(PoolDefinition.builder("timed:target").capacity(100).toTarget(80, 40)
                .onTargetReached(c -> EVENTS.add("target " + c)).build());
        StatusworksApi.registerPool(PoolDefinition.builder("timed:life").capacity(10).lifetime(30)
                .onRemoved(c -> EVENTS.add("pool removed " + c)).build());

        // onEnded logs the entity as well as the context so a test can tell which entity's
        // cooldown ended.
        StatusworksApi.registerCooldown(CooldownDefinition.builder("timed:cooldown").defaultDuration(20)
                .onEnded(c -> EVENTS.add("ended " + c + " on " + c.entity().func_70005_c_())).build());

        // Limits both distance (10) and inactivity (30), and logs each state change and interval.
        StatusworksApi.registerMark(MarkDefinition.builder("timed:mark").defaultDuration(40)
                .maximumDistance(10).maximumInactive(30)
                .onApplied(c -> EVENTS.add("mark applied " + c))
                .onInterval(10, c -> EVENTS.add("mark interval " + c))
                .onInactive(c -> EVENTS.add("inactive " + c))
                .onActive(c -> EVENTS.add("active " + c))
                .onRemoved(c -> EVENTS.add("mark removed " + c))
                .build());
        // timed:single rejects overflow and extends its time up to 300. timed:many allows
        // unlimited targets and has no duration.
        StatusworksApi.registerMark(MarkDefinition.builder("timed:single").overflow(Overflow.REJECT)
                .refresh(RefreshRule.EXTEND).maximumRemaining(300).build());
        StatusworksApi.registerMark(MarkDefinition.builder("timed:many").unlimitedTargets().noDuration().build());
    }
}
