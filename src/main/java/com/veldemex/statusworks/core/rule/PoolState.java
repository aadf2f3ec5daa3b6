package com.veldemex.statusworks.core.rule;

/** Mutable runtime data for one resource amount. */
public final class PoolState {
	/** Current amount. */
	double amount;

	/** Current capacity. */
	double capacity;

	/** Whether capacity was intentionally changed and is independent of its definition. */
	boolean capacitySet;

	/** Lifetime age, including while paused. */
	long age;

	/** Absolute lifetime end, or -1 for infinite life. */
	long lifetimeEnd = -1L;

	/** Explicit progression pause with lifetime still running. */
	boolean paused;

	/** Progression age, which does not advance while paused. */
	long progressAge;

	/** Absolute progression deadline for tick-to-target. */
	long deadline = -1L;

	/** Whether a tick-to-target progression has already reached its target. */
	boolean targetDone;

	public double amount() { return amount; }

	public double capacity() { return capacity; }

	public boolean capacitySet() { return capacitySet; }

	public long age() { return age; }

	public long lifetimeEnd() { return lifetimeEnd; }

	public boolean paused() { return paused; }

	public long progressAge() { return progressAge; }

	public long deadline() { return deadline; }

	public boolean targetDone() { return targetDone; }

	/**
	 * Values are taken as given without clamping; PoolMath.fit repairs capacity, amount and a
	 * missing tick-to-target deadline.
	 */
	public void restore(double amount, double capacity, boolean capacitySet, long age,
			long lifetimeEnd, boolean paused, long progressAge, long deadline,
			boolean targetDone) {
		this.amount = amount;
		this.capacity = capacity;
		this.capacitySet = capacitySet;
		this.age = age;
		// Any negative end is treated as infinite life by PoolMath.
		this.lifetimeEnd = lifetimeEnd;
		this.paused = paused;
		this.progressAge = progressAge;
		// A deadline of -1 while the target is not done lets fit compute a fresh one.
		this.deadline = deadline;
		this.targetDone = targetDone;
	}

}
