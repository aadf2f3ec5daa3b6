/*
 * Script-facing builder that collects display settings for a status definition. Most setters pass
 * their value straight to a wrapped Presentation.Builder and return this, so scripts can chain
 * calls. Particle settings are different: they are stored in fields and turned into a Particles
 * object only when build() runs. That assembly happens only if particles(type) was called;
 * otherwise the other particle settings are dropped.
 */
package com.veldemex.statusworks.compat.crafttweaker;

import com.veldemex.statusworks.api.definition.Particles;
import com.veldemex.statusworks.api.definition.Presentation;

import crafttweaker.annotations.ZenRegister;

import stanhebben.zenscript.annotations.ZenClass;
import stanhebben.zenscript.annotations.ZenMethod;

/**
 * A presentation builder for scripts; obtained from {@code Presentation.create()}.
 */
@ZenRegister
@ZenClass("mods.statusworks.Presentation")
public final class ZsPresentation {

    /**
     * One wrapped builder per instance; it receives every non-particle setting immediately, in
     * call order, so a later call for the same setting reaches it after an earlier one.
     */
    private final Presentation.Builder b = Presentation.builder();

    /**
     * These stay unset until build(). A null particleType means no particles at all, so colour,
     * rate, audience and long distance set without particles(type) have no effect.
     */
    private String particleType;
    private int[] particleColor;
    /**
     * Boxed so that null means "never set", which lets the Particles builder keep its own rate
     * instead of receiving 0.0.
     */
    private Double particlesPerSecond;
    private String particleAudience;
    private boolean particlesLongDistance;

    @ZenMethod
    public static ZsPresentation create() {
        return new ZsPresentation();
    }

    @ZenMethod
    public ZsPresentation hidden() {
        b.hidden();

        return this;
    }

    @ZenMethod
    public ZsPresentation name(String text) {
        b.name(text);

        return this;
    }

    @ZenMethod
    public ZsPresentation nameKey(String key) {
        b.nameKey(key);

        return this;
    }

    @ZenMethod
    public ZsPresentation description(String text) {
        b.description(text);

        return this;
    }

    @ZenMethod
    public ZsPresentation descriptionKey(String key) {
        b.descriptionKey(key);

        return this;
    }

    @ZenMethod
    public ZsPresentation iconItem(String id, int meta) {
        b.iconItem(id, meta);

        return this;
    }

    @ZenMethod
    public ZsPresentation iconTexture(String resourceLocation) {
        b.iconTexture(resourceLocation);

        return this;
    }

    @ZenMethod
    public ZsPresentation showCount(boolean show) {
        b.showCount(show);

        return this;
    }

    @ZenMethod
    public ZsPresentation showAmount(boolean show) {
        b.showAmount(show);

        return this;
    }

    @ZenMethod
    public ZsPresentation showTime(boolean show) {
        b.showTime(show);

        return this;
    }

    @ZenMethod
    public ZsPresentation decimals(int decimals) {
        b.decimals(decimals);

        return this;
    }

    @ZenMethod
    public ZsPresentation priority(int priority) {
        b.priority(priority);

        return this;
    }

    @ZenMethod
    public ZsPresentation markHud(boolean onSource, boolean onTarget) {
        b.markHud(onSource, onTarget);

        return this;
    }

    @ZenMethod
    public ZsPresentation harmful() {
        b.harmful();

        return this;
    }

    @ZenMethod
    public ZsPresentation markHarmful(boolean onSource, boolean onTarget) {
        b.markHarmful(onSource, onTarget);

        return this;
    }

    @ZenMethod
    public ZsPresentation particles(String type) {
        this.particleType = type;

        return this;
    }

    @ZenMethod
    public ZsPresentation particleColor(int red, int green, int blue) {
        // Stored as given, with no range check, and passed to Particles in red, green, blue order
        // at build time.
        this.particleColor = new int[] { red, green, blue };

        return this;
    }

    @ZenMethod
    public ZsPresentation particlesPerSecond(double rate) {
        this.particlesPerSecond = rate;

        return this;
    }

    @ZenMethod
    public ZsPresentation particleAudience(String audience) {
        this.particleAudience = audience;

        return this;
    }

    /**
     * One-way switch; no method turns it back off.
     */
    @ZenMethod
    public ZsPresentation particlesLongDistance() {
        this.particlesLongDistance = true;

        return this;
    }

    /**
     * Package-private: scripts cannot call it directly. The particle block runs first so that the
     * particles are attached to b before b.build() produces the Presentation.
     */
    Presentation build() {
        if (particleType != null) {
            // The type must be known before any other particle option, since Particles.builder
            // takes it as its argument.
            Particles.Builder p = Particles.builder(particleType);

            if (particleColor != null) {
                p.color(particleColor[0], particleColor[1], particleColor[2]);
            }

            // Unboxed here; the null check above keeps a never-set rate from being applied.
            if (particlesPerSecond != null) {
                p.perSecond(particlesPerSecond);
            }

            if (particleAudience != null) {
                p.audience(particleAudience);
            }

            if (particlesLongDistance) {
                p.longDistance();
            }

            b.particles(p.build());
        }

        return b.build();
    }

}
