package com.veldemex.statusworks.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reduces what we send to what changed.
 * <p>
 * Two rules decide whether an entry is resent:
 * <ol>
 *     <li>An entry is resent when it differs from what was last sent in anything but its time.</li>
 *     <li>Otherwise it is still resent once the client's countdown would have drifted from ours by
 *         more than {@link #DRIFT_TICKS}.</li>
 * </ol>
 * Keys that are no longer present are reported as removed.
 */
public final class EntryDiff
{
    /**
     * How many ticks a countdown may be off before it is resent.
     */
    static final int DRIFT_TICKS = 2;

    private static final class Sent
    {
        final HudEntry entry;
        /** When this was last sent, used to separate real change from countdown drift. */
        final long tick;

        Sent(HudEntry entry, long tick)
        {
            this.entry = entry;
            this.tick = tick;
        }
    }

    public static final class Changes
    {
        public final List<HudEntry> changed = new ArrayList<>();
        public final List<String> removed = new ArrayList<>();

        public boolean isEmpty()
        {
            return this.changed.isEmpty() && this.removed.isEmpty();
        }
    }

    private final Map<String, Sent> sent = new HashMap<>();

    /** Forgets everything, so the next update reports every entry as new (i.e. a snapshot). */
    public void clear()
    {
        this.sent.clear();
    }

    /**
     * Compares this tick's entries against what was last sent and returns only the difference.
     *
     * @param now  the full set of entries for this emitter, keyed by {@link HudEntry#key}
     * @param tick the current server tick, for counting down between sends
     * @return entries to (re)send and keys to remove
     */
    public Changes update(Map<String, HudEntry> now, long tick)
    {
        Changes changes = new Changes();

        // Gone since last time.
        Iterator<Map.Entry<String, Sent>> iterator = this.sent.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<String, Sent> e = iterator.next();
            if (!now.containsKey(e.getKey()))
            {
                changes.removed.add(e.getKey());
                // A removed key is forgotten, so if it comes back it counts as new and is sent in
                // full.
                iterator.remove();
            }
        }

        for (HudEntry entry : now.values())
        {
            Sent last = this.sent.get(entry.key);
            // drifted() only runs once sameExceptTime has passed, thanks to short-circuit
            // evaluation. An entry is resent when it is new, changed beyond its time, or drifted.
            if (last != null && last.entry.sameExceptTime(entry) && !drifted(last, entry, tick))
            {
                // Nothing changed, and the client's clock is still within tolerance of ours.
                continue;
            }

            changes.changed.add(entry);
            // The send tick is stored so later updates can measure elapsed time from it.
            this.sent.put(entry.key, new Sent(entry, tick));
        }

        return changes;
    }

    /** Whether the client's countdown has walked far enough off ours to be corrected. */
    private static boolean drifted(Sent last, HudEntry now, long tick)
    {
        // An entry that does not count down gets elapsed 0, so its expected remaining is just what
        // was sent.
        long elapsed = last.entry.countsDown() ? tick - last.tick : 0L;
        if (off(last.entry.remaining, now.remaining, elapsed)) return true;

        // Each group's countdown as well.
        for (int i = 0; i < now.groups.size(); i++)
        {
            if (off(last.entry.groups.get(i).remaining, now.groups.get(i).remaining, elapsed))
                return true;
        }
        return false;
    }

    private static boolean off(int sentRemaining, int nowRemaining, long elapsed)
    {
        if (sentRemaining < 0 || nowRemaining < 0)
        {
            // A negative remaining does not count down; only an exact change matters.
            return sentRemaining != nowRemaining;
        }
        // For example, 100 sent at tick 10 and checked at tick 15 gives elapsed 5 and expected 95.
        // A value of 92 (off by 3) is resent, while 93 is not. The max() clamps the expected
        // value, so 3 sent with 10 elapsed expects 0.
        long expected = Math.max(0L, sentRemaining - elapsed);
        return Math.abs(expected - nowRemaining) > DRIFT_TICKS;
    }
}
