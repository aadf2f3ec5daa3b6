package com.veldemex.statusworks.api;

import java.util.UUID;

import javax.annotation.Nullable;

/** The outcome of a mark operation. */
public final class MarkResult {

    /** What a mark operation did. */
    public enum Outcome {
        /** A new mark was created. */
        CREATED("created"),

        /** An existing mark was refreshed. */
        REFRESHED("refreshed"),

        /** An existing mark was replaced by the new one. */
        REPLACED("replaced"),

        /** The operation was rejected. */
        REJECTED("rejected");

        /**
         * Lower-case label printed first by toString(); REPLACED prints as "replaced".
         */
        private final String text;

        Outcome(String text) {
            this.text = text;
        }

        public String text() {
            return this.text;
        }
    }

    private final Outcome outcome;

    /**
     * Only replaced() sets this; every other factory leaves it null.
     */
    @Nullable
    private final UUID replacedTarget;

    /**
     * Only rejected() sets this.
     */
    @Nullable
    private final String reason;

    private MarkResult(Outcome outcome, @Nullable UUID replacedTarget, @Nullable String reason) {
        this.outcome = outcome;
        this.replacedTarget = replacedTarget;
        this.reason = reason;
    }

    public static MarkResult created() {
        return new MarkResult(Outcome.CREATED, null, null);
    }

    public static MarkResult refreshed() {
        return new MarkResult(Outcome.REFRESHED, null, null);
    }

    public static MarkResult replaced(UUID replacedTarget) {
        // The argument is stored as given; a null one makes toString() omit the replacedTarget
        // part.
        return new MarkResult(Outcome.REPLACED, replacedTarget, null);
    }

    public static MarkResult rejected(String reason) {
        return new MarkResult(Outcome.REJECTED, null, reason);
    }

    public Outcome outcome() {
        return this.outcome;
    }

    /** False only for a rejected operation. */
    public boolean succeeded() {
        // REFRESHED and REPLACED both count as success, just like CREATED.
        return this.outcome != Outcome.REJECTED;
    }

    /** The displaced target on a replacement, otherwise null. */
    @Nullable
    public UUID replacedTarget() {
        return this.replacedTarget;
    }

    /** The rejection cause, otherwise null. */
    @Nullable
    public String reason() {
        return this.reason;
    }

    @Override
    public String toString() {
        // For example "replaced replacedTarget=<uuid>" or "rejected (reason)".
        return this.outcome.text
            + (this.replacedTarget != null ? " replacedTarget=" + this.replacedTarget : "")
            + (this.reason != null ? " (" + this.reason + ")" : "");
    }
}
