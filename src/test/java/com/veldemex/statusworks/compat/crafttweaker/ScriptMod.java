/*
 * Defines one of each kind at pre-initialization through the script-facing builders, as a pack
 * script would, so the launched game holds them before ScriptsTest runs. Every callback appends a
 * readable line to CALLS, and each register() result is added to REGISTERED in order; ScriptsTest
 * reads both back.
 */
package com.veldemex.statusworks.compat.crafttweaker;

import crafttweaker.api.entity.IEntity;
import crafttweaker.api.minecraft.CraftTweakerMC;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/** Plays a pack maker's script: defines each kind through mods.statusworks and logs what its functions receive. */
@Mod(modid = "scripttest", name = "Script test", version = "1", dependencies = "required-after:statusworks")
public class ScriptMod {

    /**
     * Shared with ScriptsTest, which asserts that exact lines were added; nothing clears it, so
     * lines build up over the whole run.
     */
    static final List<String> CALLS = new ArrayList<>();
    /**
     * Holds seven results, the last one from the invalid script:bad.
     */
    static final List<Boolean> REGISTERED = new ArrayList<>();

    /**
     * Source and other entities can be absent, and are then printed as null.
     */
    private static String name(IEntity e) {
        return e == null ? "null" : CraftTweakerMC.getEntity(e).func_70005_c_();
    }

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Adds 2 maximum health per stack, so two stacks take 20 to 24.
        REGISTERED.add(ZsStatuses.define("script:burn").limit(3).defaultDuration(100).ownership("per_source")
                .contributeAttribute("generic.maxHealth", "add", "per_stack", 2)
                .presentation(ZsPresentation.create().name("Burn").description("Hot").harmful()
                        .iconItem("minecraft:blaze_powder", 0).particles("flame").particlesPerSecond(20))
                .onApplied(c -> CALLS.add("applied " + c.definitionId() + " " + name(c.entity()) + " "
                        + c.countBefore() + "->" + c.countAfter() + " from " + name(c.sourceEntity()) + " " + c.source()))
                .onRemoved(c -> CALLS.add("removed " + c.definitionId() + " " + name(c.entity()) + " "
                        + c.countBefore() + "->" + c.countAfter() + " " + c.reason()))
                .register());
        // Hidden on the client, and contributing 1.5 per stack to a custom type that ScriptsTest
        // reads through ZsContributions.
        REGISTERED.add(ZsStatuses.define("script:might").limit(5).ownership("per_source")
                .contributeType("statusdemo:power", "per_stack", 1.5)
                .presentation(ZsPresentation.create().hidden())
                .onApplied(c -> CALLS.add("might from [" + c.source() + "]"))
                .register());
        REGISTERED.add(ZsStatuses.define("script:faulty").onApplied(c -> {
            throw new IllegalStateException("script broke");
        }).register());
        // Starts full at 10 and drains at the fixed rate of 20; its empty callback records the
        // last step together with the capacity.
        REGISTERED.add(ZsPools.define("script:mana").capacity(10).start("full").progression("fixed", "drain", 20)
                .onEmpty(c -> CALLS.add("empty " + c.definitionId() + " " + name(c.entity()) + " "
                        + c.amountBefore() + "->" + c.amountAfter() + "/" + c.capacity()))
                .register());
        // A source may hold only one target, so a second mark replaces the oldest and fires
        // onRemoved with reason replaced.
        REGISTERED.add(ZsMarks.define("script:tag").targetLimit(1).overflow("replace_oldest").defaultDuration(200)
                .contributeAttribute("target", "generic.armor", "add", "fixed", 3)
                .onApplied(c -> CALLS.add("marked " + c.definitionId() + " " + name(c.source()) + ">" + name(c.target())
                        + " " + c.sourceId() + ">" + c.targetId()))
                .onRemoved(c -> CALLS.add("unmarked " + name(c.target()) + " " + c.reason()))
                .register());
        REGISTERED.add(ZsCooldowns.define("script:rest").defaultDuration(40)
                .onEnded(c -> CALLS.add("ended " + c.definitionId() + " " + name(c.entity()) + " " + c.reason()))
                .register());
        // register() still returns true for this one; the definitions listing later shows it as
        // invalid.
        REGISTERED.add(ZsStatuses.define("script:bad").limit(0).register());
    }
}
