package com.veldemex.statusworks.network;

import com.veldemex.statusworks.api.definition.ParticleAudience;

/**
 * The decision of who gets to see an emitter's particles.
 *
 * Pure functions of the inputs they are given, so the predicates are testable without a live server.
 */
final class AudienceRules
{
    /** Distance within which a player sees particles that are not flagged to carry far. */
    static final double NEAR = 32.0;

    /** How many ticks an emitter's candidates stay chosen before they are checked again. */
    static final int RECHECK_TICKS = 20;

    private AudienceRules()
    {
    }

    /** A dead or spectating emitter shows no particles. */
    static boolean emits(boolean spectator, boolean alive)
    {
        return !spectator && alive;
    }

    /**
     * Whether one player may see one of an emitter's particle displays.
     * <p>
     * The emitter itself always passes the range gate; anyone else has to track it, and unless
     * {@code far} is set, be within {@link #NEAR}. Past that, the audience decides: a mark is shown
     * to its source, its target or both, while anything else is shown to everyone in range.
     *
     * @param mark     whether the display belongs to a mark
     * @param audience who a mark's particles are meant for
     * @param far      the row's {@code particlesFar}, lifting the {@link #NEAR} limit
     * @param v        the player's relationship to the emitter
     */
    static boolean sees(boolean mark, ParticleAudience audience, boolean far, Viewer v)
    {
        // Because && binds tighter than ||, this reads as: not self, and either not tracking, or
        // (not far and farther than NEAR). Squared distances avoid a square root: 32 * 32 = 1024.
        if (!v.self && (!v.tracking || !far && v.distanceSq > NEAR * NEAR))
        {
            return false;
        }
        switch (audience)
        {
            // A non-mark display never passes SOURCE, TARGET or BOTH. TARGET tests self because a
            // mark is emitted by its target.
            case SOURCE:
                return mark && v.source;
            case TARGET:
                return mark && v.self;
            case BOTH:
                return mark && (v.source || v.self);
            default: // NEARBY
                return true;
        }
    }

    /**
     * The start of the check slot that {@code tick} falls in for this emitter.
     */
    static long slotStart(long tick, int entityId)
    {
        // Spread the checks of different emitters across the second.
        long slot = Math.floorMod(entityId, RECHECK_TICKS);
        // For example, entityId 7 gives slot 7. At tick 45, floorMod(38, 20) = 18, so the slot
        // starts at 27. floorMod keeps the slot in 0..19 even for negative ids or ticks.
        return tick - Math.floorMod(tick - slot, (long) RECHECK_TICKS);
    }

    /** Whether a check made in the slot starting at {@code checkedFrom} still holds at {@code tick}. */
    static boolean current(long checkedFrom, long tick)
    {
        // With checkedFrom being a slot start, a check holds until tick reaches checkedFrom + 20,
        // which is that emitter's next slot start.
        return (tick - checkedFrom) < RECHECK_TICKS;
    }

    /** One player's relationship to the emitter for the current check. */
    static final class Viewer
    {
        /** The player is the emitter itself. */
        final boolean self;
        /** The player has the emitter in their tracking set. */
        final boolean tracking;
        /** Squared distance between the player and the emitter when checked. */
        final double distanceSq;
        /** The player is the source of the mark being displayed. */
        final boolean source;

        Viewer(boolean self, boolean tracking, double distanceSq, boolean source)
        {
            this.self = self;
            this.tracking = tracking;
            this.distanceSq = distanceSq;
            this.source = source;
        }
    }
}
