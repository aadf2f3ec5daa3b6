package com.veldemex.statusworks.core.rule;

import com.veldemex.statusworks.api.definition.Direction;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.PoolStart;
import com.veldemex.statusworks.api.definition.Progression;
import com.veldemex.statusworks.api.definition.ProgressionState;

/** Neutral arithmetic for a resource pool's amount, lifetime, and quantity progression. */
public final class PoolMath {
	/** Game ticks per second. */
	public static final double TICKS_PER_SECOND = 20.0;

	/** Default fraction of capacity below which exponential flow is treated as exhausted. */
	public static final double DEFAULT_CUTOFF_SHARE = 0.001;

	/** Relative boundary tolerance used to snap amounts to empty or full. */
	static final double SNAP_SHARE = 1.0e-9;

	private PoolMath() {}

	/** Creates the runtime state matching a definition's initial conditions. */
	public static PoolState create(PoolDefinition definition) {
		PoolState state = new PoolState();
		state.capacity = definition.capacity();
		PoolStart start = definition.start();
		if (start == PoolStart.FULL) {
			state.amount = state.capacity;
		} else if (start == PoolStart.AMOUNT) {
			// Any other start leaves the amount at zero.
			state.amount = clamp(definition.startAmount(), state.capacity);
		}
		if (definition.lifetime() >= 1) {
			// A lifetime below 1 leaves the end at -1, meaning infinite; since age starts at zero
			// the end is also the remaining ticks.
			state.lifetimeEnd = definition.lifetime();
		}
		if (definition.progression() == Progression.TO_TARGET) {
			state.deadline = definition.targetDuration();
		}
		return state;
	}

	/** Clamps an amount to the valid range and snaps negligible boundary remainders. NaN is empty. */
	public static double clamp(double amount, double capacity) {
		if (Double.isNaN(amount)) {
			return 0.0;
		}
		// Tolerance scales with capacity: capacity 1000 gives 1e-6, so 999.9999995 snaps to 1000.
		// Non-positive capacity uses no tolerance.
		double boundary = capacity > 0.0 ? capacity * SNAP_SHARE : 0.0;
		if (amount <= boundary) {
			return 0.0;
		}
		if (amount >= capacity - boundary) {
			return capacity;
		}
		return amount;
	}

	/** Adds an arbitrary signed delta to an amount. */
	public static void add(PoolState state, double delta) {
		state.amount = clamp(state.amount + delta, state.capacity);
	}

	/** Directly sets an amount. */
	public static void set(PoolState state, double amount) {
		state.amount = clamp(amount, state.capacity);
	}

	/** Replaces capacity. Lowering it clamps the amount immediately. */
	public static void setCapacity(PoolState state, double capacity) {
		// Raising capacity leaves the amount unchanged; only lowering clamps it.
		boolean lowered = capacity < state.capacity;
		state.capacity = capacity;
		// Marks the capacity as overriding the definition so fit will not reset it.
		state.capacitySet = true;
		if (lowered) {
			state.amount = clamp(state.amount, capacity);
		}
	}

	/** Sets a finite remaining lifetime, replacing any previous lifetime. */
	public static void setLifetime(PoolState state, int remainingTicks) {
		state.lifetimeEnd = state.age + remainingTicks;
	}

	/** Extends or shortens an existing or expired lifetime by a finite amount. */
	public static void extendLifetime(PoolState state, int additionalTicks) {
		// An infinite lifetime is measured from the current age: age 50 plus 100 gives end 150,
		// making it finite.
		state.lifetimeEnd = (state.lifetimeEnd < 0 ? state.age : state.lifetimeEnd) + additionalTicks;
	}

	/** Explicit state change which suppresses progression but not lifespan. */
	public static void setPaused(PoolState state, boolean paused) {
		state.paused = paused;
	}

	/** Whether an amount is empty. */
	public static boolean isEmpty(double amount) {
		return amount <= 0.0;
	}

	/** Whether an amount has reached a finite capacity. */
	public static boolean isFull(double amount, double capacity) {
		// No tolerance here; clamp has already snapped near-full amounts to exactly capacity.
		return amount >= capacity;
	}

	/** Whether a mutation moved the amount from non-empty to empty. */
	public static boolean becameEmpty(double before, double after) {
		return !isEmpty(before) && isEmpty(after);
	}

	/** Whether a mutation moved the amount from below to at/above capacity. */
	public static boolean becameFull(double before, double capacityBefore,
		double after, double capacityAfter) {
		return !isFull(before, capacityBefore) && isFull(after, capacityAfter);
	}

	/**
	 * Advances lifespan and quantity progression by ticks. Returns whether a tick-to-target
	 * deadline completed during the interval.
	 */
	public static boolean advance(PoolDefinition definition, PoolState state, long ticks) {
		if (ticks <= 0L) {
			return false;
		}
		boolean reachedTarget = false;
		if (!state.paused) {
			// Progress runs before progressAge moves because TO_TARGET measures remaining ticks
			// from the pre-advance progress age.
			reachedTarget = progress(definition, state, ticks);
			state.progressAge += ticks;
		}
		// Lifetime age advances even while paused.
		state.age += ticks;
		return reachedTarget;
	}

	private static boolean progress(PoolDefinition definition, PoolState state, long ticks) {
		Progression progression = definition.progression();
		// 10 ticks are 0.5 seconds.
		double elapsedSeconds = ticks / TICKS_PER_SECOND;
		double sign = definition.direction() == Direction.DRAIN ? -1.0 : 1.0;
		double amount = state.amount;

		if (progression == Progression.FIXED) {
			amount += sign * definition.rate() * elapsedSeconds;
		} else if (progression == Progression.PERCENT_OF_CAPACITY) {
			amount += sign * definition.rate() / 100.0 * state.capacity * elapsedSeconds;
		} else if (progression == Progression.PERCENT_OF_CURRENT) {
			// Compounds per second: a 10% drain over 2 seconds multiplies by 0.9^2 = 0.81.
			// Exponential drain never reaches zero on its own, so the cutoff forces it empty.
			amount *= Math.pow(1.0 + sign * definition.rate() / 100.0, elapsedSeconds);
			if (sign < 0.0 && amount < cutoff(definition, state)) {
				amount = 0.0;
			}
		} else if (progression == Progression.TO_TARGET) {
			// A completed or never-set deadline leaves the amount untouched.
			if (state.targetDone || state.deadline < 0L) {
				return false;
			}
			long remaining = state.deadline - state.progressAge;
			double target = clamp(definition.target(), state.capacity);
			// Reaching or overshooting the deadline lands exactly on the target, and targetDone
			// makes this report true only once.
			if (ticks >= remaining) {
				state.amount = target;
				state.targetDone = true;
				return true;
			}
			// Linear approach over remaining ticks: amount 0, target 100, 40 remaining and 10
			// ticks give 25. Remaining exceeds ticks here, so it is never zero.
			amount += (target - amount) * ticks / remaining;
		} else {
			return false;
		}
		state.amount = clamp(amount, state.capacity);
		return false;
	}

	/** Effective exponential cutoff, defaulting to a fixed share of pool capacity. */
	public static double cutoff(PoolDefinition definition, PoolState state) {
		// A negative cutoff selects the default share: capacity 200 gives 0.2.
		return definition.cutoff() >= 0.0
			? definition.cutoff() : state.capacity * DEFAULT_CUTOFF_SHARE;
	}

	/** Whether a finite life has reached its deadline. */
	public static boolean expired(PoolState state) {
		return state.lifetimeEnd >= 0 && state.age >= state.lifetimeEnd;
	}

	/** Whole remaining lifetime ticks, or -1 when infinite. */
	public static int remainingLifetime(PoolState state) {
		return state.lifetimeEnd < 0 ? -1 : clampTicks(state.lifetimeEnd - state.age);
	}

	/** Whole ticks left on an active tick-to-target deadline, or -1 when absent/completed. */
	public static int remainingToDeadline(PoolDefinition definition, PoolState state) {
		return definition.progression() == Progression.TO_TARGET
			&& !state.targetDone && state.deadline >= 0
			? clampTicks(state.deadline - state.progressAge) : -1;
	}

	/** Whether progression is intentionally absent, active, or paused. */
	public static ProgressionState progressionState(PoolDefinition definition, PoolState state) {
		Progression progression = definition.progression();
		boolean absent = progression == null || progression == Progression.NONE
			|| (progression == Progression.TO_TARGET && state.targetDone);
		return absent ? ProgressionState.NONE
			: state.paused ? ProgressionState.PAUSED : ProgressionState.ACTIVE;
	}

	/**
	 * Initializes missing/invalid runtime fields from the definition and clamps their
	 * relationship. Returns whether anything changed.
	 */
	public static boolean fit(PoolDefinition definition, PoolState state) {
		boolean changed = false;
		// The negation also catches NaN; a capacity that was never set explicitly follows the
		// definition.
		if (!(state.capacity > 0.0)
			|| (!state.capacitySet && state.capacity != definition.capacity())) {
			state.capacity = definition.capacity();
			state.capacitySet = false;
			changed = true;
		}
		double clamped = clamp(state.amount, state.capacity);
		if (clamped != state.amount) {
			state.amount = clamped;
			changed = true;
		}
		if (definition.progression() == Progression.TO_TARGET
			&& state.deadline < 0L && !state.targetDone) {
			// The deadline counts from the current progress age, so a state lacking one gets the
			// full target duration.
			state.deadline = state.progressAge + definition.targetDuration();
			changed = true;
		}
		return changed;
	}

	private static int clampTicks(long ticks) {
		// A deadline or lifetime already passed reports zero rather than a negative count.
		return (int) Math.max(0, Math.min(Integer.MAX_VALUE, ticks));
	}
}
