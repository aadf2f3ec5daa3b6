package com.veldemex.statusworks.compat.crafttweaker;

import com.veldemex.statusworks.api.StatusworksApi;

import crafttweaker.annotations.ZenRegister;
import crafttweaker.api.entity.IEntity;
import crafttweaker.api.minecraft.CraftTweakerMC;

import java.util.UUID;

import net.minecraft.entity.Entity;

import stanhebben.zenscript.annotations.ZenClass;
import stanhebben.zenscript.annotations.ZenMethod;

/**
 * {@code mods.statusworks.Statuses} &mdash; status stacking, reading, and removal.
 */
@ZenRegister
@ZenClass("mods.statusworks.Statuses")
public final class ZsStatuses {

    private ZsStatuses() {
    }

    /** Starts a new status definition. */
    @ZenMethod
    public static ZsBuilders.Status define(String id) {
        return new ZsBuilders.Status(id);
    }

    /**
     * Applies {@code stacks} of a status. Check {@link ZsResult#succeeded()} rather than assuming.
     */
    @ZenMethod
    public static ZsResult add(IEntity entity, String id, int stacks) {
        // Wrapped so scripts see the added and rejected counts rather than assuming every stack
        // applied.
        return ZsResult.of(StatusworksApi.statuses().apply(CraftTweakerMC.getEntity(entity), id, stacks));
    }

    /**
     * Applies {@code stacks} from {@code source} for {@code ticks}.
     */
    @ZenMethod
    public static ZsResult addFrom(IEntity entity, String id, int stacks, IEntity source, int ticks) {
        // Both the holder and the source entity are converted; the tick count selects the timed
        // apply overload.
        return ZsResult.of(StatusworksApi.statuses().apply(
                CraftTweakerMC.getEntity(entity), id, stacks, CraftTweakerMC.getEntity(source), ticks));
    }

    /** Removes {@code stacks} of a status. */
    @ZenMethod
    public static ZsResult remove(IEntity entity, String id, int stacks) {
        return ZsResult.of(StatusworksApi.statuses().remove(CraftTweakerMC.getEntity(entity), id, stacks));
    }

    /** Removes {@code stacks} from {@code source} specifically. Malformed uuid strings fail. */
    @ZenMethod
    public static ZsResult removeFrom(IEntity entity, String id, int stacks, String source) {
        // The uuid is parsed before any API call. A malformed string returns a failed result with
        // a message and changes nothing.
        UUID uuid = ScriptValues.uuid(source);
        if (uuid == null) return ZsResult.failed(ScriptValues.notAUuid(source));
        return ZsResult.of(StatusworksApi.statuses().remove(CraftTweakerMC.getEntity(entity), id, stacks, uuid));
    }

    /** Sets one source's count to {@code count}. Malformed uuid strings fail. */
    @ZenMethod
    public static ZsResult setCount(IEntity entity, String id, int count, String source) {
        // Parsed first, as in removeFrom, so a bad string fails without touching the status.
        UUID uuid = ScriptValues.uuid(source);
        if (uuid == null) return ZsResult.failed(ScriptValues.notAUuid(source));
        return ZsResult.of(StatusworksApi.statuses().setCount(CraftTweakerMC.getEntity(entity), id, count, uuid));
    }

    /** Removes every stack from every source. */
    @ZenMethod
    public static ZsResult clear(IEntity entity, String id) {
        return ZsResult.of(StatusworksApi.statuses().clear(CraftTweakerMC.getEntity(entity), id));
    }

    @ZenMethod
    public static boolean hasStatus(IEntity entity, String id) {
        return StatusworksApi.statuses().has(CraftTweakerMC.getEntity(entity), id);
    }

    /** Stack count of the status. */
    @ZenMethod
    public static int count(IEntity entity, String id) {
        return StatusworksApi.statuses().count(CraftTweakerMC.getEntity(entity), id);
    }

    /** Stack count from one source; {@code 0} when {@code source} is not a uuid. */
    @ZenMethod
    public static int countFrom(IEntity entity, String id, String source) {
        // A malformed source reads as 0 stacks, the same as a source that holds none.
        UUID uuid = ScriptValues.uuid(source);
        return uuid == null ? 0 : StatusworksApi.statuses().count(CraftTweakerMC.getEntity(entity), id, uuid);
    }

    /** Remaining ticks of the status. */
    @ZenMethod
    public static int remaining(IEntity entity, String id) {
        return StatusworksApi.statuses().remainingTicks(CraftTweakerMC.getEntity(entity), id);
    }

    /** Remaining ticks from one source; {@code -1} when {@code source} is not a uuid. */
    @ZenMethod
    public static int remainingFrom(IEntity entity, String id, String source) {
        UUID uuid = ScriptValues.uuid(source);
        // A malformed source gives -1; otherwise the API's own value is passed through.
        return uuid == null ? -1 : StatusworksApi.statuses().remainingTicks(CraftTweakerMC.getEntity(entity), id, uuid);
    }

    /** The entity's uuid string, "" when there is no entity. */
    @ZenMethod
    public static String idOf(IEntity entity) {
        // A null conversion gives "" instead of throwing.
        Entity e = CraftTweakerMC.getEntity(entity);
        return e == null ? "" : e.func_110124_au().toString();
    }

    /** Source ids currently holding this status. */
    @ZenMethod
    public static String[] sources(IEntity entity, String id) {
        // Source ids come back as strings, the same type that removeFrom, setCount and countFrom
        // take for a source.
        return ScriptValues.texts(StatusworksApi.statuses().sources(CraftTweakerMC.getEntity(entity), id));
    }

}
