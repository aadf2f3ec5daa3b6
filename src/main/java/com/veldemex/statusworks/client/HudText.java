package com.veldemex.statusworks.client;

import com.veldemex.statusworks.network.HudDefinition;
import com.veldemex.statusworks.network.HudEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Client-side derivations from a synced {@link HudDefinition} and {@link HudEntry}. */
public final class HudText {

    private HudText() {
    }

    /** Whole seconds below a minute, minutes and seconds above; empty for an unknown time. */
    public static String time(final int remaining) {
        return time(remaining, false);
    }

    /**
     * Formats a remaining time in ticks. The compact form uses one unit, rounded up: seconds,
     * minutes or hours.
     */
    public static String time(final int remaining, final boolean compact) {
        // A negative time in compact form falls through to the empty result below.
        if (compact && remaining >= 0) {
            // Ticks are rounded up to whole seconds: 21 ticks give 2, 20 give 1 and 0 gives 0.
            final int seconds = (remaining + 19) / 20;
            if (seconds < 60) {
                return seconds + "s";
            }
            // Each unit rounds up from seconds: 61 s gives "2m", and 3601 s gives 61 minutes and
            // so "2h".
            final int minutes = (seconds + 59) / 60;
            if (minutes < 60) {
                return minutes + "m";
            }
            return ((seconds + 3599) / 3600) + "h";
        }
        if (remaining < 0) {
            return "";
        }
        final int seconds = (remaining + 19) / 20;
        if (seconds < 60) {
            return Integer.toString(seconds);
        }
        final int s = seconds % 60;
        // 125 seconds give "2:05".
        return (seconds / 60) + ":" + (s < 10 ? "0" : "") + s;
    }

    /** Like {@link #time(int)}, with an "s" unit below a minute. */
    public static String fullTime(final int remaining) {
        // This mirrors the below-a-minute branch of time, so only the plain seconds form gets the
        // unit. A negative time still yields "".
        return remaining >= 0 && (remaining + 19) / 20 < 60
            ? time(remaining) + "s" : time(remaining);
    }

    /** {@code amount/capacity}, the capacity trimmed to an integer when it is one. */
    public static String amount(final double amount, final double capacity, final int decimals) {
        return fixed(amount, decimals) + "/"
            + (capacity == Math.rint(capacity) ? fixed(capacity, 0) : fixed(capacity, decimals));
    }

    private static String fixed(final double value, final int decimals) {
        // Decimals are clamped to 0..2. Locale.ROOT keeps the "." separator whatever the player's
        // locale.
        return String.format(Locale.ROOT,
            "%." + Math.max(0, Math.min(2, decimals)) + "f", value);
    }

    /** Whether the row's count is drawn: a status with a limit above one, or a potion, if enabled. */
    public static boolean showsCount(final HudDefinition row) {
        // && binds tighter than ||, so showCount applies to both kinds.
        return (row.kind == HudDefinition.STATUS && row.limit > 1
                || row.kind == HudDefinition.POTION)
            && row.showCount;
    }

    /** As {@link #showsCount(HudDefinition)}, with potion counts shown only above one. */
    private static boolean showsCount(final HudDefinition row, final HudEntry entry) {
        return showsCount(row) && (row.kind != HudDefinition.POTION || entry.count > 1);
    }

    /**
     * The remaining time now: counting-down entries lose the elapsed ticks, bottoming out at
     * zero, others keep the sent value. -1 passes an unknown time through.
     */
    public static int remainingNow(final HudEntry entry, final int sent, final long elapsed) {
        if (sent < 0) {
            return -1;
        }
        // The max is taken before the cast, so the result lies between 0 and sent and fits an int.
        // Sent 100 with 30 elapsed gives 70, and with 150 elapsed gives 0.
        return entry.countsDown() ? (int) Math.max(0L, sent - elapsed) : sent;
    }

    /** Ordered text parts of a row: count, amount, other value and time. */
    public static List<String> fields(final HudDefinition row, final HudEntry entry, final int remaining) {
        final List<String> parts = new ArrayList<>(4);
        if (showsCount(row, entry)) {
            parts.add(Integer.toString(entry.count));
        }
        if (row.kind == HudDefinition.POOL && row.showAmount) {
            parts.add(amount(entry.amount, entry.capacity, row.decimals));
        }
        if (row.kind == HudDefinition.MARK && entry.other != null) {
            parts.add(entry.other);
        }
        if (row.showTime && remaining >= 0) {
            parts.add(time(remaining));
        }
        return parts;
    }

    /** What the icon's corner carries: the count when it is shown, else nothing. */
    public static String corner(final HudDefinition row, final HudEntry entry) {
        return showsCount(row, entry) ? Integer.toString(entry.count) : "";
    }

    /** The lines under an icon: the timer, when the row shows one and the time is known. */
    public static List<String> under(final HudDefinition row, final HudEntry entry,
        final int remaining, final boolean compact) {
        final List<String> lines = new ArrayList<>(1);
        if (row.showTime && remaining >= 0) {
            lines.add(time(remaining, compact));
        }
        return lines;
    }

    /** The row's bar fill in 0..1, or -1 when the row has no capacity bar. */
    public static double bar(final HudDefinition row, final HudEntry entry) {
        if (row.kind == HudDefinition.POOL && row.showAmount && entry.capacity > 0.0) {
            return Math.max(0.0D, Math.min(1.0D, entry.amount / entry.capacity));
        }
        return -1.0D;
    }

    /** How many of {@code total} entries a group draws under {@code maxEntries}. */
    public static int shown(final int total, final int maxEntries) {
        // A negative maxEntries shows nothing instead of a negative count.
        return Math.max(0, Math.min(total, maxEntries));
    }

    /** The marker for the entries a group omitted, empty when {@code maxEntries} hid none. */
    public static String more(final int total, final int maxEntries) {
        final int hidden = total - shown(total, maxEntries);
        // A total of 7 under a maximum of 5 gives "+2".
        return hidden > 0 ? "+" + hidden : "";
    }
}
