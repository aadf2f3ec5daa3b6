/*
 * Checks that EntryDiff reports an entry as changed only when it is new, when its count, its
 * groups or whether it has a time differ, or when its remaining time strays more than two ticks
 * from the countdown the client is expected to run since the last send. Keys that vanish come back
 * as removed. One EntryDiff instance lives for the whole test method, so each update is judged
 * against what earlier calls sent.
 */
package com.veldemex.statusworks.network;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class EntryDiffTest {
    private final EntryDiff diff = new EntryDiff();

    private static HudEntry entry(int count, int remaining, boolean active, HudEntry.Group... groups) {
        // Every entry shares the key "0|", so each test follows a single entry through its
        // updates.
        return new HudEntry("0|", 0, HudEntry.OWN, count, 0.0, 0.0, remaining, active, null, Arrays.asList(groups));
    }

    private static HudEntry.Group group(String source, int count, int remaining) {
        return new HudEntry.Group(source, count, remaining);
    }

    /** What an update with these entries (or none) at the tick sends: "changed keys / removed keys". */
    private String update(long tick, HudEntry... now) {
        Map<String, HudEntry> map = new LinkedHashMap<>();
        for (HudEntry e : now) map.put(e.key, e);
        EntryDiff.Changes c = diff.update(map, tick);
        StringBuilder out = new StringBuilder();
        for (HudEntry e : c.changed) out.append(e.key).append(e.count);
        return out + "/" + String.join(",", c.removed);
    }

    @Test
    public void changesAreSentAndACountdownOnlyOnceItDriftsMoreThanTwoTicks() {
        assertEquals("a new entry", "0|1/", update(10, entry(1, 100, true)));
        assertEquals("counted down as the client does", "/", update(15, entry(1, 95, true)));
        // Sent with 100 at tick 10, the entry is expected at 90 by tick 20, and 88 is two ticks
        // off, so it stays unsent.
        assertEquals("two ticks off", "/", update(20, entry(1, 88, true)));
        // At tick 21 the expected value is 89, and 86 is three off, so the entry is resent and
        // becomes the new base.
        assertEquals("three ticks off", "0|1/", update(21, entry(1, 86, true)));
        assertEquals("counts from the resend", "/", update(31, entry(1, 76, true)));
        assertEquals("a count change", "0|2/", update(32, entry(2, 75, true)));
        // Resent with 75 at tick 32, the countdown would pass zero long before tick 200, so the
        // expected value is held at 0 and matches.
        assertEquals("an expected value stops at zero", "/", update(200, entry(2, 0, true)));
        assertEquals("gone", "/0|", update(201));
        assertEquals("back after removal is new", "0|2/", update(202, entry(2, 50, true)));
    }

    @Test
    public void pausedUnknownTimesAndGroupsFollowTheirOwnRules() {
        update(0, entry(1, 100, false));
        assertEquals("a paused entry does not count down", "/", update(50, entry(1, 100, false)));
        assertEquals("so running down is drift", "0|1/", update(51, entry(1, 97, false)));
        update(60, entry(1, -1, true));
        assertEquals("an unknown time never drifts", "/", update(90, entry(1, -1, true)));
        assertEquals("gaining a time is a change", "0|1/", update(91, entry(1, 40, true)));

        update(100, entry(2, 200, true, group("Alex", 1, 200), group("", 1, 100)));
        // The unnamed group was sent with 100 at tick 100, so 92 at tick 110 is two ticks off. At
        // tick 111 it reports 80 against 89 expected, nine off, and the entry is resent.
        assertEquals("groups within bound", "/", update(110, entry(2, 190, true, group("Alex", 1, 190), group("", 1, 92))));
        assertEquals("a group drifted", "0|2/", update(111, entry(2, 189, true, group("Alex", 1, 189), group("", 1, 80))));
        assertEquals("a group's count", "0|2/", update(112, entry(2, 188, true, group("Alex", 1, 188), group("", 2, 79))));
        assertEquals("groups in another order", "0|2/",
                update(113, entry(2, 187, true, group("", 2, 78), group("Alex", 1, 187))));
        // The groups are in the same order as the last send, so nothing is sent.
        assertEquals("/", update(114, entry(2, 186, true, group("", 2, 77), group("Alex", 1, 186))));
    }
}
