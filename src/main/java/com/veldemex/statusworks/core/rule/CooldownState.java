package com.veldemex.statusworks.core.rule;

/** Runtime progress for one held cooldown. */
public final class CooldownState {
	/** Ticks this cooldown has aged. */
	long age;

	/** Absolute age at which it expires. */
	long end;

	public long age() { return age; }

	public long end() { return end; }

	/**
	 * Values are taken as given; an end at or below age means the cooldown is not running.
	 */
	public void restore(long age, long end) {
		this.age = age;
		this.end = end;
	}

}
