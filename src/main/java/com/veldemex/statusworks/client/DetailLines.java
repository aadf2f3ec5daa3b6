package com.veldemex.statusworks.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs third-party detail-line callbacks without letting one broken implementation
 * take the whole tooltip with it. A throwing callback is skipped — and the lines
 * it changed are discarded, since it may have left them half-written — the rest
 * still run, the failure is reported once per callback, and one that fails ten
 * times in a row is switched off for good.
 */
final class DetailLines {
    /** Failures in a row after which a callback is switched off. */
    static final int SWITCH_OFF_AFTER = 10;

    interface Report {
        void firstFailure(Object provider, Throwable error);

        void switchedOff(Object provider);
    }

    /** Calls one callback with the effect and the lines so far. */
    interface Call<P, E> {
        void call(P provider, E effect, List<String> lines);
    }

    private final Report report;
    /**
     * Identity-based, so two callbacks that are equal() to each other are still counted and
     * switched off separately.
     */
    private final Map<Object, Integer> failuresInRow = new IdentityHashMap<>();
    private final Set<Object> reported = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Object> off = Collections.newSetFromMap(new IdentityHashMap<>());

    /** The color code for un-styled text. */
    static final String GRAY = "\u00a77";

    DetailLines(Report report) {
        this.report = report;
    }

    /**
     * Runs the callbacks over a copy of {@code base} and returns the resulting
     * lines, colored: plain text is gray, and a line that already starts with a
     * formatting code is left untouched so a callback's own styling wins.
     */
    <P, E> List<String> run(E effect, List<String> base, List<P> providers, Call<P, E> call) {
        // Works on a copy, so the caller's base list is never changed.
        List<String> lines = new ArrayList<>(base);
        for (P provider : providers) {
            if (this.off.contains(provider)) {
                continue;
            }
            // Each callback gets its own copy, and lines is replaced only on success, so a failed
            // call's partial edits are thrown away.
            List<String> copy = new ArrayList<>(lines);
            List<String> result;
            try {
                call.call(provider, effect, copy);
                // Checked inside the try, so a callback that put non-text into the list
                // is skipped like any other failure.
                result = texts(copy);
            } catch (Throwable t) {
                failed(provider, t);
                continue;
            }
            // A success resets the count, so only failures in a row lead to switching a callback
            // off.
            this.failuresInRow.remove(provider);
            lines = result;
        }
        return colored(lines);
    }

    /** Copies the lines, throwing if one of them is not text (possible through raw types). */
    private static List<String> texts(List<String> lines) {
        List<String> out = new ArrayList<>(lines.size());
        for (Object line : lines) {
            // A null passes this check and is dropped later in colored().
            if (line != null && !(line instanceof String)) {
                throw new ClassCastException("a detail line is not text: " + line.getClass().getName());
            }
            out.add((String) line);
        }
        return out;
    }

    private void failed(Object provider, Throwable error) {
        Integer before = this.failuresInRow.get(provider);
        int count = before == null ? 1 : before + 1;
        // Reported only on the first failure ever, even if the callback succeeded in between.
        if (this.reported.add(provider)) {
            this.report.firstFailure(provider, error);
        }
        // Example: the tenth failure in a row switches the callback off, and it is never called
        // again.
        if (count >= SWITCH_OFF_AFTER) {
            this.failuresInRow.remove(provider);
            this.off.add(provider);
            this.report.switchedOff(provider);
        } else {
            this.failuresInRow.put(provider, count);
        }
    }

    /** Gray for un-styled text, untouched for a line the callback styled itself; a null line is dropped. */
    static List<String> colored(List<String> lines) {
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            out.add(startsWithCode(line) ? line : GRAY + line);
        }
        return out;
    }

    /** A line "starts with a color code" only for a real formatting code, so "§x" becomes "§7§x". */
    static boolean startsWithCode(String line) {
        // Example: for "§C" the lowercase c is in CODES, so the line is kept as is. For "§x" the x
        // is not, so gray is prepended.
        return line.length() >= 2 && line.charAt(0) == '\u00a7'
                && CODES.indexOf(Character.toLowerCase(line.charAt(1))) >= 0;
    }

    /** Vanilla's formatting codes, colors and style toggles. */
    private static final String CODES = "0123456789abcdefklmnor";
}
