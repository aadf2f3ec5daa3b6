package com.veldemex.statusworks.client;

import java.util.Random;

/**
 * The rate and colour rules behind the particles, kept apart from the world.
 * {@link ParticleEmitter} applies the results.
 */
final class ParticleMath {

    private ParticleMath() {
    }

    /**
     * Turns a per-second rate into whole particles per tick, carrying the leftover fraction
     * into the next tick.
     */
    static final class Rate {

        private double carry;

        /** Particles to draw this tick, the fraction kept for later. */
        int next(final double perSecond) {
            // At 30 per second a tick adds 1.5, giving 1, 2, 1, 2 in turn. A rate of zero gives 0.
            carry += perSecond / 20.0D;
            final int n = (int) carry;
            carry -= n;
            return n;
        }
    }

    /** Whether a far particle is drawn under the given particle setting. */
    static boolean allowed(final int particleSetting, final Random random) {
        // At the decreased setting, one particle in three is dropped.
        int level = particleSetting;
        // Setting 0 always draws, 1 draws about two in three, and 2 or above never draws.
        if (level == 1 && random.nextInt(3) == 0) {
            level = 2;
        }
        return level <= 1;
    }

    /**
     * The red, green and blue arguments, in 0..1, for the coloured types "mobSpell",
     * "mobSpellAmbient" and "reddust"; zeros for every other type. A negative colour means
     * white for the spell types and zeros for "reddust". A zero red on "reddust" becomes 0.001.
     */
    static double[] colorArguments(final String type, final int particleColor) {
        final boolean coloured = "mobSpell".equals(type) || "mobSpellAmbient".equals(type)
            || "reddust".equals(type);
        if (!coloured) {
            return new double[]{0.0D, 0.0D, 0.0D};
        }
        if (particleColor < 0) {
            return "mobSpell".equals(type) || "mobSpellAmbient".equals(type)
                ? new double[]{1.0D, 1.0D, 1.0D} : new double[]{0.0D, 0.0D, 0.0D};
        }
        // 0xFF8000 gives red 1.0, green about 0.502 and blue 0.0.
        final double r = ((particleColor >> 16) & 0xFF) / 255.0D;
        final double g = ((particleColor >> 8) & 0xFF) / 255.0D;
        final double b = (particleColor & 0xFF) / 255.0D;
        return new double[]{"reddust".equals(type) && r == 0.0D ? 0.001D : r, g, b};
    }
}
