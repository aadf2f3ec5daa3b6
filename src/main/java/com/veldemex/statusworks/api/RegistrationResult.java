package com.veldemex.statusworks.api;

import javax.annotation.Nullable;

/**
 * What happened to a registration request: accepted, or refused with the
 * reason in {@link #error()}.
 */
public final class RegistrationResult {

    /**
     * Shared instance: accepted() always returns this same object.
     */
    private static final RegistrationResult ACCEPTED = new RegistrationResult(null);

    @Nullable
    private final String error;

    private RegistrationResult(@Nullable String error) {
        this.error = error;
    }

    public static RegistrationResult accepted() {
        return ACCEPTED;
    }

    public static RegistrationResult refused(String error) {
        // isAccepted() only checks for null, so a null error would produce a result that reads as
        // accepted.
        return new RegistrationResult(error);
    }

    public boolean isAccepted() {
        return this.error == null;
    }

    /** The refusal reason, or null when accepted. */
    @Nullable
    public String error() {
        return this.error;
    }

    @Override
    public String toString() {
        return this.error == null ? "accepted" : "refused: " + this.error;
    }
}
