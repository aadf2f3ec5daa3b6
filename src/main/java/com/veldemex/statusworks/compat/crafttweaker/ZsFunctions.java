/*
 * Declares the four ZenScript function types that ZsBuilders' callback setters accept; each has
 * one handle method taking the matching ZsContexts view, so a script lambda can stand for it.
 */
package com.veldemex.statusworks.compat.crafttweaker;

import crafttweaker.annotations.ZenRegister;

import stanhebben.zenscript.annotations.ZenClass;

/**
 * Script-side callback interfaces taken by the builders' {@code onXxx} methods; each receives the
 * matching context wrapper.
 */
public final class ZsFunctions {

    private ZsFunctions() {}

    @ZenRegister
    @ZenClass("mods.statusworks.StatusFunction")
    public interface Status {
        /**
         * Called once for each event run, with a new context view built for that run.
         */
        void handle(ZsContexts.Status context);
    }

    @ZenRegister
    @ZenClass("mods.statusworks.PoolFunction")
    public interface Pool {
        void handle(ZsContexts.Pool context);
    }

    @ZenRegister
    @ZenClass("mods.statusworks.MarkFunction")
    public interface Mark {
        void handle(ZsContexts.Mark context);
    }

    @ZenRegister
    @ZenClass("mods.statusworks.CooldownFunction")
    public interface Cooldown {
        void handle(ZsContexts.Cooldown context);
    }
}
