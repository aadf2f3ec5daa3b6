/*
 * Gives scripts static entry points for defining cooldowns and driving them on entities. define
 * returns a ZsBuilders.Cooldown used to configure and register a cooldown. All other methods
 * convert the CraftTweaker entity to a Minecraft entity with CraftTweakerMC.getEntity and forward
 * the call to StatusworksApi.cooldowns(). Methods that change a cooldown return a ZsResult built
 * from the Java result, while startIfReady, startIfReadyFor, isRunning and remaining return plain
 * values.
 */
package com.veldemex.statusworks.compat.crafttweaker;

import com.veldemex.statusworks.api.StatusworksApi;

import crafttweaker.annotations.ZenRegister;
import crafttweaker.api.entity.IEntity;
import crafttweaker.api.minecraft.CraftTweakerMC;

import stanhebben.zenscript.annotations.ZenClass;
import stanhebben.zenscript.annotations.ZenMethod;

/**
 * Cooldowns.define("monk:stunned").defaultDuration(100).contributeAttribute(...).onEnded(f => ...).register();
 * Cooldowns.startIfReady(player, "monk:stunned");
 */
@ZenRegister
@ZenClass("mods.statusworks.Cooldowns")
public final class ZsCooldowns {

    private ZsCooldowns() {}

    /** Begins building a cooldown with the given id. */
    @ZenMethod
    public static ZsBuilders.Cooldown define(String id) {
        // Each call returns a new builder, so defining the same id twice gives two independent
        // builders and two separate register attempts.
        return new ZsBuilders.Cooldown(id);
    }

    @ZenMethod
    public static ZsResult start(IEntity entity, String id) {
        // Uses the two-argument start, so the script passes no duration here.
        return ZsResult.of(
                StatusworksApi.cooldowns().start(CraftTweakerMC.getEntity(entity), id));
    }

    @ZenMethod
    public static ZsResult startFor(IEntity entity, String id, int ticks) {
        // Passes ticks to the three-argument start overload, unlike start above.
        return ZsResult.of(
                StatusworksApi.cooldowns().start(CraftTweakerMC.getEntity(entity), id, ticks));
    }

    @ZenMethod
    public static ZsResult restart(IEntity entity, String id, int ticks) {
        return ZsResult.of(
                StatusworksApi.cooldowns().restart(CraftTweakerMC.getEntity(entity), id, ticks));
    }

    @ZenMethod
    public static ZsResult extend(IEntity entity, String id, int ticks) {
        return ZsResult.of(
                StatusworksApi.cooldowns().extend(CraftTweakerMC.getEntity(entity), id, ticks));
    }

    @ZenMethod
    public static ZsResult reduce(IEntity entity, String id, int ticks) {
        return ZsResult.of(
                StatusworksApi.cooldowns().reduce(CraftTweakerMC.getEntity(entity), id, ticks));
    }

    @ZenMethod
    public static ZsResult clear(IEntity entity, String id) {
        return ZsResult.of(
                StatusworksApi.cooldowns().clear(CraftTweakerMC.getEntity(entity), id));
    }

    /** Begins a cycle only when the cooldown is ready. */
    @ZenMethod
    public static boolean startIfReady(IEntity entity, String id) {
        // Returns the service's boolean directly instead of wrapping a result in ZsResult.
        return StatusworksApi.cooldowns().startIfReady(CraftTweakerMC.getEntity(entity), id);
    }

    @ZenMethod
    public static boolean startIfReadyFor(IEntity entity, String id, int ticks) {
        return StatusworksApi.cooldowns().startIfReady(CraftTweakerMC.getEntity(entity), id, ticks);
    }

    @ZenMethod
    public static boolean isRunning(IEntity entity, String id) {
        return StatusworksApi.cooldowns().isRunning(CraftTweakerMC.getEntity(entity), id);
    }

    @ZenMethod
    public static int remaining(IEntity entity, String id) {
        // The remaining time is returned as the service reports it, with no conversion in this
        // wrapper.
        return StatusworksApi.cooldowns().remaining(CraftTweakerMC.getEntity(entity), id);
    }
}
