package com.veldemex.statusworks.compat.crafttweaker;

import com.veldemex.statusworks.api.PoolSnapshot;
import com.veldemex.statusworks.api.StatusworksApi;

import crafttweaker.annotations.ZenRegister;
import crafttweaker.api.entity.IEntity;
import crafttweaker.api.minecraft.CraftTweakerMC;

import stanhebben.zenscript.annotations.ZenClass;
import stanhebben.zenscript.annotations.ZenGetter;
import stanhebben.zenscript.annotations.ZenMethod;

/**
 * {@code mods.statusworks.Pools} &mdash; resource pools a script can define, read, and change.
 */
@ZenRegister
@ZenClass("mods.statusworks.Pools")
public final class ZsPools {

    /**
     * Static entry points only; never instantiated.
     */
    private ZsPools() {
    }

    /** Starts a new pool definition. */
    @ZenMethod
    public static ZsBuilders.Pool define(String id) {
        return new ZsBuilders.Pool(id);
    }

    /** Adds to a held pool. */
    @ZenMethod
    public static ZsResult add(IEntity entity, String id, double amount) {
        // Every change returns a ZsResult, so scripts can read the pool's before and after values
        // as well as any failure text.
        return ZsResult.of(StatusworksApi.pools().add(CraftTweakerMC.getEntity(entity), id, amount));
    }

    /** Takes from a held pool. */
    @ZenMethod
    public static ZsResult subtract(IEntity entity, String id, double amount) {
        return ZsResult.of(StatusworksApi.pools().subtract(CraftTweakerMC.getEntity(entity), id, amount));
    }

    /** Sets a held pool's amount. */
    @ZenMethod
    public static ZsResult set(IEntity entity, String id, double amount) {
        return ZsResult.of(StatusworksApi.pools().set(CraftTweakerMC.getEntity(entity), id, amount));
    }

    /** Changes a held pool's capacity. */
    @ZenMethod
    public static ZsResult setCapacity(IEntity entity, String id, double capacity) {
        return ZsResult.of(StatusworksApi.pools().setCapacity(CraftTweakerMC.getEntity(entity), id, capacity));
    }

    /** Sets a held pool's lifetime in ticks. */
    @ZenMethod
    public static ZsResult setLifetime(IEntity entity, String id, int ticks) {
        return ZsResult.of(StatusworksApi.pools().setLifetime(CraftTweakerMC.getEntity(entity), id, ticks));
    }

    /** Adds ticks to what a held pool has left. */
    @ZenMethod
    public static ZsResult extendLifetime(IEntity entity, String id, int ticks) {
        return ZsResult.of(StatusworksApi.pools().extendLifetime(CraftTweakerMC.getEntity(entity), id, ticks));
    }

    /** Pauses a held pool. */
    @ZenMethod
    public static ZsResult pause(IEntity entity, String id) {
        return ZsResult.of(StatusworksApi.pools().pause(CraftTweakerMC.getEntity(entity), id));
    }

    /** Resumes a paused pool. */
    @ZenMethod
    public static ZsResult resume(IEntity entity, String id) {
        return ZsResult.of(StatusworksApi.pools().resume(CraftTweakerMC.getEntity(entity), id));
    }

    /** Removes a held pool. */
    @ZenMethod
    public static ZsResult remove(IEntity entity, String id) {
        return ZsResult.of(StatusworksApi.pools().remove(CraftTweakerMC.getEntity(entity), id));
    }

    /**
     * Lets scripts check presence without handling the null that get returns.
     */
    @ZenMethod
    public static boolean hasPool(IEntity entity, String id) {
        return StatusworksApi.pools().has(CraftTweakerMC.getEntity(entity), id);
    }

    /** What is held, or {@code null} if nothing is. */
    @ZenMethod
    public static Info get(IEntity entity, String id) {
        // The API returns null when no pool with this id is held.
        PoolSnapshot s = StatusworksApi.pools().get(CraftTweakerMC.getEntity(entity), id);
        // No empty Info is made for a missing pool, so scripts must check for null before reading
        // fields.
        return s == null ? null : new Info(s);
    }

    /** A held pool, as scripts read it. */
    @ZenRegister
    @ZenClass("mods.statusworks.PoolInfo")
    public static final class Info {

        private final PoolSnapshot s;

        /**
         * Package-private; only get creates these, and always from a non-null snapshot.
         */
        Info(PoolSnapshot s) {
            this.s = s;
        }

        @ZenGetter("amount") public double amount() {
            return s.amount();
        }

        @ZenGetter("capacity") public double capacity() {
            return s.capacity();
        }

        /**
         * Passed through as the snapshot reports it, not recomputed here from amount and capacity.
         */
        @ZenGetter("fill") public double fill() {
            return s.fill();
        }

        /** Ticks left on the pool's lifetime. */
        @ZenGetter("remainingLifetime") public int remainingLifetime() {
            return s.remainingLifetime();
        }

        /** The pool's progression as text. */
        @ZenGetter("progression") public String progression() {
            // The progression is exposed only through its text form, since scripts read it as a
            // string.
            return s.progression().text();
        }

        @ZenGetter("target") public double target() {
            return s.target();
        }

        @ZenGetter("remainingToDeadline") public int remainingToDeadline() {
            return s.remainingToDeadline();
        }

    }

}
