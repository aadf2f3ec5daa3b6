package com.veldemex.statusworks.core.rule;

import com.veldemex.statusworks.api.definition.CooldownDefinition;

import javax.annotation.Nullable;

/** Runtime semantics for cooldowns, independent of their holder and storage. */
public final class CooldownRules {
	private CooldownRules() {}

	/** Resolves an optional run duration against a definition's default duration. */
	public static int duration(CooldownDefinition definition, int durationTicks) {
		// Durations of zero or below fall back to the default, so 0 resolves to the default while
		// 40 stays 40.
		return durationTicks >= 1 ? durationTicks : definition.defaultDuration();
	}

	/** Creates a running cooldown. */
	public static CooldownState start(int durationTicks) {
		CooldownState state = new CooldownState();
		// Age starts at zero, so end is both the expiry age and the initial remaining ticks; a
		// duration of zero or less gives a state that is not running.
		state.end = durationTicks;
		return state;
	}

	/** Starts the cooldown only when it is not already running. */
	@Nullable
	public static CooldownState startIfReady(@Nullable CooldownState current, int durationTicks) {
		// Null means the start was refused because a run is still active; callers keep the
		// existing state.
		return running(current) ? null : start(durationTicks);
	}

	/** Starts an absent or finished cooldown, or restarts a running one. */
	public static CooldownState restartOrStart(@Nullable CooldownState current, int durationTicks) {
		if (!running(current)) {
			return start(durationTicks);
		}
		restart(current, durationTicks);
		return current;
	}

	/** Measures the replacement duration from the cooldown's current age. */
	public static void restart(CooldownState state, int durationTicks) {
		// The new end is measured from the current age, not the old end: age 30 and duration 20
		// give end 50, so exactly 20 ticks remain.
		state.end = state.age + durationTicks;
	}

	/** Moves the cooldown's end later by the given ticks. */
	public static void extend(CooldownState state, int additionalTicks) {
		state.end += additionalTicks;
	}

	/** Removes remaining time, reporting whether the cooldown is now over. */
	public static boolean reduce(CooldownState state, int removedTicks) {
		state.end -= removedTicks;
		return !running(state);
	}

	/** Ages a cooldown by one tick, reporting whether it is now over. */
	public static boolean tick(CooldownState state) {
		state.age++;
		return !running(state);
	}

	/** Whether the cooldown remains active at its current age. */
	public static boolean running(@Nullable CooldownState state) {
		return state != null && state.end > state.age;
	}

	/** Remaining whole ticks, clamped non-negative and to Java's integer range. */
	public static int remaining(@Nullable CooldownState state) {
		if (!running(state)) {
			return 0;
		}
		// Only positive differences reach here; the cap keeps a huge long difference from wrapping
		// when cast.
		return (int) Math.min(Integer.MAX_VALUE, state.end - state.age);
	}

}
