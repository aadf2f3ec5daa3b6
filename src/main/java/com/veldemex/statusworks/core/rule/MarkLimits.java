package com.veldemex.statusworks.core.rule;

import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.Overflow;
import com.veldemex.statusworks.api.definition.RefreshRule;

/** Loader-independent limit, lifetime, refresh and activity decisions for marks. */
public final class MarkLimits {
	/** Decision to create, refresh, or resolve an apply against a limit. */
	public enum Decision { REFRESH, CREATE, REPLACE_OLDEST, REJECT }

	/** Sentinel for a mark that does not expire. */
	public static final long NO_END = -1L;

	private MarkLimits() {}

	/** Selects the duplicate or per-target-capacity action for one apply. */
	public static Decision decide(MarkDefinition definition, boolean alreadyMarked,
			int heldForTarget) {
		// A duplicate apply always refreshes, even when the target is already at its limit.
		if (alreadyMarked) {
			return Decision.REFRESH;
		}
		int limit = definition.targetLimit();
		// A limit of -1 means unlimited; otherwise a new mark is created only while the count
		// stays below it.
		if (limit == -1 || heldForTarget < limit) {
			return Decision.CREATE;
		}
		// Every overflow policy except REJECT evicts the oldest mark.
		return definition.overflow() == Overflow.REJECT
			? Decision.REJECT : Decision.REPLACE_OLDEST;
	}

	/** Resolves a run duration against the definition default. Non-positive means infinite. */
	public static int duration(MarkDefinition definition, int durationTicks) {
		return durationTicks >= 1 ? durationTicks : definition.defaultDuration();
	}

	/** Absolute age at which a duration expires, or {@link #NO_END}. */
	public static long endAge(long age, int duration) {
		// Age 100 and duration 40 give end 140; a duration below 1 never expires.
		return duration < 1 ? NO_END : age + duration;
	}

	/** Refreshes an absolute expiry from the age at which a matching apply occurred. */
	public static long refresh(MarkDefinition definition, long age, long end, int duration) {
		RefreshRule rule = definition.refresh();
		if (rule == RefreshRule.PRESERVE) {
			return end;
		}
		// A non-positive duration makes the refreshed mark infinite, and extending an infinite
		// mark keeps it infinite.
		if (duration < 1 || (rule == RefreshRule.EXTEND && end == NO_END)) {
			return NO_END;
		}
		// Every rule except PRESERVE and EXTEND restarts the full duration from the apply age.
		if (rule != RefreshRule.EXTEND) {
			return age + duration;
		}
		// An expiry already passed counts as zero remaining. Age 100, end 130 and duration 50 give
		// 80 remaining; a maximum of 60 caps that to end 160, but 70 remaining with maximum 60 is
		// kept at 70, never shortened.
		long remaining = Math.max(0L, end - age);
		long extended = remaining + duration;
		int maximum = definition.maximumRemaining();
		if (maximum >= 1 && extended > maximum) {
			extended = Math.max(remaining, maximum);
		}
		return age + extended;
	}

	/** Whole ticks remaining to an absolute expiry, or -1 when it has no expiry. */
	public static int remaining(long age, long end) {
		return end == NO_END ? -1 : (int) Math.min(Integer.MAX_VALUE, Math.max(0L, end - age));
	}

	/** Whether a finite absolute expiry has been reached. */
	public static boolean expired(long age, long end) {
		return end != NO_END && age >= end;
	}

	/** Whether a completed age window should deliver one interval pulse. */
	public static boolean intervalDue(MarkDefinition definition, long closedAge) {
		int interval = definition.interval();
		// A window closed at closedAge covers closedAge + 1 ticks, so interval 20 pulses at closed
		// ages 19, 39 and so on.
		return interval >= 1 && (closedAge + 1L) % interval == 0L;
	}

	/** Whether an uninterrupted inactive age has reached its timeout. */
	public static boolean timedOut(MarkDefinition definition, int inactiveAge) {
		int maximum = definition.maximumInactive();
		return maximum >= 1 && inactiveAge >= maximum;
	}

	/** Enter/exit predicate for source-target distance. Non-positive maximum disables distance. */
	public static boolean active(MarkDefinition definition, boolean sourceLoaded,
			boolean targetLoaded, boolean sameWorld, double distanceSquared) {
		if (!sourceLoaded || !targetLoaded || !sameWorld) {
			return false;
		}
		double maximum = definition.maximumDistance();
		// The negation makes a NaN or non-positive maximum disable the check; squared values avoid
		// a square root.
		return !(maximum > 0.0) || distanceSquared <= maximum * maximum;
	}

	/** Whether a durable mark survives the death of its actual role. */
	public static boolean survivesDeath(MarkDefinition definition, boolean diedAsSource,
			boolean playerDeath) {
		// Deaths that are not player deaths always discard the mark.
		return playerDeath && (diedAsSource ? definition.keepOnSourceDeath()
			: definition.keepOnTargetDeath());
	}
}
