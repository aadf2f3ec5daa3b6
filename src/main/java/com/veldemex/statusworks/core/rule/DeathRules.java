package com.veldemex.statusworks.core.rule;

import com.veldemex.statusworks.api.definition.DeathRule;

import javax.annotation.Nullable;

/** Applies a cooldown's player death and cloning copied-state policy. */
public final class DeathRules {
	private DeathRules() {}

	/** Whether a player's cooldown may survive death under the supplied policy. */
	public static boolean survivesDeath(@Nullable DeathRule rule, boolean playerHolder) {
		// Non-player holders never keep cooldowns, and a null rule does not count as KEEP.
		return playerHolder && rule == DeathRule.KEEP;
	}

	/** Whether copied state should survive a player clone. */
	public static boolean copiedOnClone(@Nullable DeathRule rule, boolean deathClone) {
		// Clones not caused by death always copy state; death clones copy it only under KEEP.
		return !deathClone || survivesDeath(rule, true);
	}
}
