/*
 * Converts uuids to and from the strings that scripts use, with null on the uuid side standing for
 * the empty string on the text side. Because of that, a null uuid survives a round trip through
 * text and then uuid, and texts applies the same conversion to a whole list.
 */
package com.veldemex.statusworks.compat.crafttweaker;

import java.util.List;
import java.util.UUID;

/**
 * Converts between uuids and the strings scripts pass around; what {@link #texts} gives, {@link #uuid} reads back.
 */
final class ScriptValues {

    private ScriptValues() {}

    /** The uuid's text, or "" for null. */
    static String text(UUID uuid) {
        return uuid == null ? "" : uuid.toString();
    }

    /** The uuid a script string names, or null when the string is null, empty or not a uuid. */
    static UUID uuid(String text) {
        // Null or empty text means no uuid, which mirrors the "" that text gives for null.
        if (text == null || text.isEmpty()) return null;
        try {
            // UUID.fromString throws IllegalArgumentException on malformed text; the catch turns
            // bad script input into null instead of an exception.
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The failure text for a source string that is not a uuid. */
    static String notAUuid(String text) {
        return "source \"" + text + "\" is not a uuid";
    }

    /** The texts of the uuids, in order. */
    static String[] texts(List<UUID> uuids) {
        // Null elements become "" through text, so the array always has one entry per list
        // element.
        String[] out = new String[uuids.size()];
        for (int i = 0; i < out.length; i++) out[i] = text(uuids.get(i));
        return out;
    }
}
