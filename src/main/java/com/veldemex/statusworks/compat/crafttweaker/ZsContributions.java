package com.veldemex.statusworks.compat.crafttweaker;

import com.veldemex.statusworks.api.StatusworksApi;

import crafttweaker.annotations.ZenRegister;
import crafttweaker.api.entity.IEntity;
import crafttweaker.api.minecraft.CraftTweakerMC;

import java.util.Map;

import stanhebben.zenscript.annotations.ZenClass;
import stanhebben.zenscript.annotations.ZenMethod;

/**
 * Current contribution inspection for scripts.
 */
@ZenRegister
@ZenClass("mods.statusworks.Contributions")
public final class ZsContributions {

    private ZsContributions() {}

    /** The key of every current contribution to {@code typeId}. */
    @ZenMethod
    public static String[] keys(IEntity entity, String typeId) {
        // Key order follows the map returned by the API. Nothing is sorted here.
        return values(entity, typeId).keySet().toArray(new String[0]);
    }

    /** One key's current contributed value; zero for a key that contributes nothing. */
    @ZenMethod
    public static double value(IEntity entity, String typeId, String key) {
        // Map.get gives null for an absent key, which is turned into 0.0. Scripts therefore cannot
        // tell an absent key from one contributing exactly 0.0.
        Double value = values(entity, typeId).get(key);
        return value == null ? 0.0 : value;
    }

    /** The sum of all current contributions to {@code typeId}. */
    @ZenMethod
    public static double total(IEntity entity, String typeId) {
        // An empty map sums to 0.0. For example, values 2.0 and -0.5 give 1.5.
        double sum = 0.0;
        for (double value : values(entity, typeId).values()) {
            sum += value;
        }
        return sum;
    }

    /**
     * Every public method queries the API afresh. keys followed by value can disagree if
     * contributions change between the two calls.
     */
    private static Map<String, Double> values(IEntity entity, String typeId) {
        return StatusworksApi.contributions().currentValues(CraftTweakerMC.getEntity(entity), typeId);
    }
}
