package com.veldemex.statusworks.compat.crafttweaker;

import com.veldemex.statusworks.api.MarkSnapshot;
import com.veldemex.statusworks.api.StatusworksApi;

import crafttweaker.annotations.ZenRegister;
import crafttweaker.api.entity.IEntity;
import crafttweaker.api.entity.IEntityLivingBase;
import crafttweaker.api.minecraft.CraftTweakerMC;

import java.util.List;

import net.minecraft.entity.EntityLivingBase;

import stanhebben.zenscript.annotations.ZenClass;
import stanhebben.zenscript.annotations.ZenGetter;
import stanhebben.zenscript.annotations.ZenMethod;

/**
 * {@code mods.statusworks.Marks} &mdash; script access to source-to-target marks.
 */
@ZenRegister
@ZenClass("mods.statusworks.Marks")
public final class ZsMarks {

    /**
     * Holds only static script entry points, so no instances are ever made.
     */
    private ZsMarks() {
    }

    /** Starts a new mark definition. */
    @ZenMethod
    public static ZsBuilders.Mark define(String id) {
        return new ZsBuilders.Mark(id);
    }

    /** Marks {@code target} from {@code source} under {@code id}. */
    @ZenMethod
    public static ZsResult mark(IEntity source, IEntity target, String id) {
        // Both entities are converted before the call. The result is wrapped so scripts read
        // succeeded, outcome and replacedTarget instead of the raw mark result.
        return ZsResult.of(StatusworksApi.marks()
                .mark(CraftTweakerMC.getEntity(source), CraftTweakerMC.getEntity(target), id));
    }

    /** Marks {@code target} from {@code source} for {@code ticks}. */
    @ZenMethod
    public static ZsResult markFor(IEntity source, IEntity target, String id, int ticks) {
        // Same as mark, but the tick count selects the timed overload of the marks API.
        return ZsResult.of(StatusworksApi.marks()
                .mark(CraftTweakerMC.getEntity(source), CraftTweakerMC.getEntity(target), id, ticks));
    }

    /** Drops one relation in one direction. */
    @ZenMethod
    public static boolean unmark(IEntity source, IEntity target, String id) {
        return StatusworksApi.marks().unmark(CraftTweakerMC.getEntity(source), CraftTweakerMC.getEntity(target), id);
    }

    /** Clears every mark this source holds under {@code id}. */
    @ZenMethod
    public static int clearSource(IEntity source, String id) {
        return StatusworksApi.marks().clearSource(CraftTweakerMC.getEntity(source), id);
    }

    /** Clears every mark on this target under {@code id}. */
    @ZenMethod
    public static int clearTarget(IEntity target, String id) {
        return StatusworksApi.marks().clearTarget(CraftTweakerMC.getEntity(target), id);
    }

    /** Whether this exact relation exists right now. */
    @ZenMethod
    public static boolean isMarked(IEntity source, IEntity target, String id) {
        return StatusworksApi.marks().isMarked(CraftTweakerMC.getEntity(source), CraftTweakerMC.getEntity(target), id);
    }

    /** This source's targets for this mark. */
    @ZenMethod
    public static Info[] targets(IEntity source, String id) {
        return infos(StatusworksApi.marks().targets(CraftTweakerMC.getEntity(source), id));
    }

    /** The sources currently marking this target. */
    @ZenMethod
    public static Info[] sources(IEntity target, String id) {
        return infos(StatusworksApi.marks().sources(CraftTweakerMC.getEntity(target), id));
    }

    /** This source's targets as entities. */
    @ZenMethod
    public static IEntityLivingBase[] targetEntities(IEntity source, String id) {
        return entities(StatusworksApi.marks().targetEntities(CraftTweakerMC.getEntity(source), id));
    }

    /** The sources currently marking this target, as entities. */
    @ZenMethod
    public static IEntityLivingBase[] sourceEntities(IEntity target, String id) {
        return entities(StatusworksApi.marks().sourceEntities(CraftTweakerMC.getEntity(target), id));
    }

    /**
     * Returns just the number, without building an Info array, for scripts that need only the
     * count.
     */
    @ZenMethod
    public static int targetCount(IEntity source, String id) {
        return StatusworksApi.marks().targetCount(CraftTweakerMC.getEntity(source), id);
    }

    @ZenMethod
    public static int sourceCount(IEntity target, String id) {
        return StatusworksApi.marks().sourceCount(CraftTweakerMC.getEntity(target), id);
    }

    /**
     * Keeps the list's order and length. An empty list yields an empty array, never null.
     */
    private static Info[] infos(List<MarkSnapshot> snapshots) {
        Info[] out = new Info[snapshots.size()];
        for (int i = 0; i < out.length; i++) out[i] = new Info(snapshots.get(i));
        return out;
    }

    /**
     * Wraps each entity for scripts one by one, in list order. An empty list gives an empty array.
     */
    private static IEntityLivingBase[] entities(List<EntityLivingBase> list) {
        IEntityLivingBase[] out = new IEntityLivingBase[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = CraftTweakerMC.getIEntityLivingBase(list.get(i));
        return out;
    }

    /** A mark relation, as scripts read it. Immutable; given out as arrays of it. */
    @ZenRegister
    @ZenClass("mods.statusworks.MarkInfo")
    public static final class Info {

        /**
         * Every getter reads from this snapshot, so the values are those at the time the snapshot
         * was taken, not live ones.
         */
        private final MarkSnapshot s;

        /**
         * Package-private, so scripts only get Info from targets and sources.
         */
        Info(MarkSnapshot s) {
            this.s = s;
        }

        @ZenGetter("definitionId") public String definitionId() {
            return s.definitionId();
        }

        /** The source's id as text. */
        @ZenGetter("sourceId") public String sourceId() {
            return ScriptValues.text(s.sourceId());
        }

        /** The target's id as text. */
        @ZenGetter("targetId") public String targetId() {
            return ScriptValues.text(s.targetId());
        }

        /** The entity on the other end. */
        @ZenGetter("other") public IEntityLivingBase other() {
            return CraftTweakerMC.getIEntityLivingBase(s.other());
        }

        /**
         * Read from the same snapshot as remaining and inactiveTicks, so the three agree with each
         * other.
         */
        @ZenGetter("active") public boolean active() {
            return s.isActive();
        }

        @ZenGetter("remaining") public int remaining() {
            return s.remaining();
        }

        @ZenGetter("inactiveTicks") public int inactiveTicks() {
            return s.inactiveTicks();
        }

    }

}
