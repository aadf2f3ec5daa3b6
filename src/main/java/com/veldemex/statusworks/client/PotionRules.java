package com.veldemex.statusworks.client;

/**
 * The decisions behind the potion entries, without Minecraft objects in them.
 */
final class PotionRules {

    private PotionRules() {
    }

    /**
     * Whether an effect shows: it renders on the HUD, the player has not hidden it, and it
     * shows particles unless the inventory list is hidden.
     */
    static boolean shown(final boolean rendersHud, final boolean showsParticles,
                         final boolean hiddenByPlayer, final boolean inventoryListHidden) {
        // An effect without particles shows only when the inventory list is hidden. A HUD-hidden
        // or player-hidden effect never shows.
        return rendersHud && (showsParticles || inventoryListHidden) && !hiddenByPlayer;
    }

    /** The level a row shows: the amplifier plus one. */
    static int level(final int amplifier) {
        // Amplifier 0 gives level 1.
        return amplifier + 1;
    }

    /** The remaining ticks, never negative, or -1 for an effect of maximal duration. */
    static int remaining(final int sent, final boolean endless) {
        // A negative duration shows as 0, not as an unknown time.
        return endless ? -1 : Math.max(0, sent);
    }
}
