/*
 * Exposes the Java callback contexts to ZenScript as read-only property views. Each nested class
 * holds the context it was created with and reads from it only when a getter runs. Minecraft
 * entities are converted through CraftTweakerMC at that time instead of being stored. Free-text
 * fields pass through a text helper before reaching the script: reason uses this class's helper,
 * which turns null into an empty string, while source, sourceId and targetId use
 * ScriptValues.text.
 */
package com.veldemex.statusworks.compat.crafttweaker;

import com.veldemex.statusworks.api.callback.CooldownContext;
import com.veldemex.statusworks.api.callback.MarkContext;
import com.veldemex.statusworks.api.callback.PoolContext;
import com.veldemex.statusworks.api.callback.StatusContext;

import crafttweaker.annotations.ZenRegister;
import crafttweaker.api.entity.IEntity;
import crafttweaker.api.entity.IEntityLivingBase;
import crafttweaker.api.minecraft.CraftTweakerMC;

import stanhebben.zenscript.annotations.ZenClass;
import stanhebben.zenscript.annotations.ZenGetter;

/**
 * Script-side views of the callback contexts. Each wrapper converts the Minecraft entity to a
 * CraftTweaker entity at the moment the getter runs.
 */
public final class ZsContexts {

    private ZsContexts() {}

    /** Null-safe free-text output: scripts always read a String, never null. */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    @ZenRegister
    @ZenClass("mods.statusworks.StatusContext")
    public static final class Status {

        /**
         * The wrapped Java context; ZsBuilders creates a new view around it on each callback run,
         * and every getter reads from it.
         */
        private final StatusContext c;

        Status(StatusContext c) {
            this.c = c;
        }

        @ZenGetter("entity")
        public IEntityLivingBase entity() {
            // The entity is converted on each read rather than once in the constructor.
            return CraftTweakerMC.getIEntityLivingBase(c.entity());
        }

        @ZenGetter("definitionId")
        public String definitionId() {
            return c.definitionId();
        }

        @ZenGetter("countBefore")
        public int countBefore() {
            // countBefore and countAfter come straight from the context, so a script can compare
            // them to see how the quantity moved.
            return c.countBefore();
        }

        @ZenGetter("countAfter")
        public int countAfter() {
            return c.countAfter();
        }

        @ZenGetter("source")
        public String source() {
            return ScriptValues.text(c.source());
        }

        @ZenGetter("sourceEntity")
        public IEntity sourceEntity() {
            // Exposed as a general IEntity rather than a living entity, unlike the affected entity
            // above.
            return CraftTweakerMC.getIEntity(c.sourceEntity());
        }

        @ZenGetter("reason")
        public String reason() {
            // A missing reason reaches the script as an empty string, not null.
            return text(c.reason());
        }
    }

    @ZenRegister
    @ZenClass("mods.statusworks.PoolContext")
    public static final class Pool {

        private final PoolContext c;

        Pool(PoolContext c) {
            this.c = c;
        }

        @ZenGetter("entity")
        public IEntityLivingBase entity() {
            return CraftTweakerMC.getIEntityLivingBase(c.entity());
        }

        @ZenGetter("definitionId")
        public String definitionId() {
            return c.definitionId();
        }

        @ZenGetter("amountBefore")
        public double amountBefore() {
            // Amounts are doubles read directly from the context; compare with capacity to find
            // how full the pool was before or after.
            return c.amountBefore();
        }

        @ZenGetter("amountAfter")
        public double amountAfter() {
            return c.amountAfter();
        }

        @ZenGetter("capacity")
        public double capacity() {
            return c.capacity();
        }

        @ZenGetter("reason")
        public String reason() {
            return text(c.reason());
        }
    }

    @ZenRegister
    @ZenClass("mods.statusworks.MarkContext")
    public static final class Mark {

        private final MarkContext c;

        Mark(MarkContext c) {
            this.c = c;
        }

        @ZenGetter("definitionId")
        public String definitionId() {
            return c.definitionId();
        }

        @ZenGetter("sourceId")
        public String sourceId() {
            // Source and target ids are returned as text, separately from the entity getters
            // below.
            return ScriptValues.text(c.sourceId());
        }

        @ZenGetter("targetId")
        public String targetId() {
            return ScriptValues.text(c.targetId());
        }

        @ZenGetter("source")
        public IEntityLivingBase source() {
            // Converted on each read, like the other entity getters.
            return CraftTweakerMC.getIEntityLivingBase(c.source());
        }

        @ZenGetter("target")
        public IEntityLivingBase target() {
            return CraftTweakerMC.getIEntityLivingBase(c.target());
        }

        @ZenGetter("reason")
        public String reason() {
            return text(c.reason());
        }
    }

    @ZenRegister
    @ZenClass("mods.statusworks.CooldownContext")
    public static final class Cooldown {

        private final CooldownContext c;

        Cooldown(CooldownContext c) {
            this.c = c;
        }

        @ZenGetter("entity")
        public IEntityLivingBase entity() {
            // The cooldown's entity, converted to a CraftTweaker living entity when read.
            return CraftTweakerMC.getIEntityLivingBase(c.entity());
        }

        @ZenGetter("definitionId")
        public String definitionId() {
            return c.definitionId();
        }

        @ZenGetter("reason")
        public String reason() {
            return text(c.reason());
        }
    }
}
