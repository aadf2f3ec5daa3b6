package com.veldemex.statusworks.core.rule;

/** Canonical runtime reason for discarding an instance. */
public enum RemovalReason {
	/** Its own absolute lifetime deadline was reached. */
	EXPIRED("expired"),

	/** Explicitly removed. */
	REMOVED("removed"),

	/** An overflow policy replaced it with newer work. */
	REPLACED("replaced"),

	/** A death rule discarded it. */
	DEATH("death"),

	/** Marked source or target was permanently unavailable. */
	GONE("gone"),

	/** Target had remained outside its activity envelope for the configured limit. */
	INACTIVE_TIMEOUT("inactive_timeout"),

	/** Parsed state, source, or target could not be safely restored. */
	INVALID("invalid");

	/**
	 * Each text is the constant name in lower case, so INACTIVE_TIMEOUT gives "inactive_timeout".
	 */
	private final String text;

	RemovalReason(String text) { this.text = text; }

	/** Lower-case text form of this reason. */
	public String text() { return text; }

}
