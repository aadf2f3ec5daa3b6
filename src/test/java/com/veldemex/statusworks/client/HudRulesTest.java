/*
 * Checks the client HUD's pure rules without a running game. It covers anchor origins and the gap
 * between the buff and debuff groups, entry and row directions, grid and list cell positions,
 * splitting entries into buff and debuff groups with a "+N" remainder, and time text with the
 * client-side countdown. Every expected number is worked out from the screen size, margins and
 * cell sizes passed in. The shown helper builds entries that differ only in kind, harmful, side
 * and potion.
 */
package com.veldemex.statusworks.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldemex.statusworks.client.HudLayout.Anchor;
import com.veldemex.statusworks.client.HudLayout.EntryDirection;
import com.veldemex.statusworks.client.HudLayout.RowDirection;
import com.veldemex.statusworks.network.HudDefinition;
import com.veldemex.statusworks.network.HudEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;

import org.junit.Test;

public class HudRulesTest {

    @Test
    public void anchorsPlaceGroupsFromTheirEdgeOrCentre() {
        // At a left anchor the origin is the margin, 4.
        assertEquals(4, HudLayout.originX(Anchor.TOP_LEFT, 320, 4, 100));
        // A negative margin at a left anchor gives 0, not -8.
        assertEquals(0, HudLayout.originX(Anchor.BOTTOM_LEFT, 320, -8, 100));
        // At a right anchor: 320 - 4 - 100 = 216.
        assertEquals(216, HudLayout.originX(Anchor.TOP_RIGHT, 320, 4, 100));
        // At a centre anchor: (320 - 100) / 2 = 110, shifted by the margin of -4 to 106.
        assertEquals(106, HudLayout.originX(Anchor.TOP_CENTER, 320, -4, 100));
        // (200 - 40) / 2 = 80, plus the margin 10, gives 90.
        assertEquals(90, HudLayout.originY(Anchor.CENTER, 200, 10, 40));
        // At a bottom anchor: 200 - 4 - 40 = 156.
        assertEquals(156, HudLayout.originY(Anchor.BOTTOM_RIGHT, 200, 4, 40));

        // Row 0 of the result holds the groups' x values and row 1 their y values. Each group
        // aligns to the right edge by its own width: 320 - 4 - 100 = 216 and 320 - 4 - 60 = 256.
        int[][] top = HudLayout.groupOrigins(Anchor.TOP_RIGHT, 320, 200, 4, 4, new int[] {100, 60}, new int[] {40, 30});
        assertArrayEquals(new int[] {216, 256}, top[0]);
        // The debuff group starts at 4 + 40 + 6 = 50, which is 6 below the bottom of the 40-high
        // buff group.
        assertArrayEquals("debuffs below after a gap", new int[] {4, 50}, top[1]);
        int[][] bottom = HudLayout.groupOrigins(Anchor.BOTTOM_LEFT, 320, 200, 4, 4, new int[] {100, 60}, new int[] {40, 30});
        assertArrayEquals(new int[] {4, 4}, bottom[0]);
        // At a bottom anchor, buffs sit at 200 - 4 - 40 = 156 and debuffs above them at 156 - 30 -
        // 6 = 120.
        assertArrayEquals("debuffs above at a bottom anchor", new int[] {156, 120}, bottom[1]);
    }

    @Test
    public void directionsFollowTheAnchorUnlessSet() {
        // On AUTO, a right-side anchor lays entries right to left and a centre anchor does not; an
        // explicit direction overrides the anchor.
        assertTrue(HudLayout.rightToLeft(Anchor.MIDDLE_RIGHT, EntryDirection.AUTO));
        assertFalse(HudLayout.rightToLeft(Anchor.TOP_CENTER, EntryDirection.AUTO));
        assertFalse(HudLayout.rightToLeft(Anchor.TOP_RIGHT, EntryDirection.LEFT_TO_RIGHT));
        // AUTO grows upward only from a bottom anchor; UP forces upward growth even from a top
        // anchor.
        assertTrue(HudLayout.upward(Anchor.BOTTOM_CENTER, RowDirection.AUTO));
        assertFalse(HudLayout.upward(Anchor.CENTER, RowDirection.AUTO));
        assertTrue(HudLayout.upward(Anchor.TOP_LEFT, RowDirection.UP));

        // 5 cells, 3 a row, 20x30 each: right to left and upward, the partial row at the start edges.
        int[] xs = new int[5];
        int[] ys = new int[5];
        for (int i = 0; i < 5; i++) {
            // Gives 3 columns and 2 rows. Right to left, index 0 takes the far column at 100 + 2 ×
            // 20 = 140, and the two cells of the short row fill from that same edge.
            xs[i] = HudLayout.cellX(100, i, 3, HudLayout.gridColumns(5, 3), 20, true);
            ys[i] = HudLayout.cellY(10, i, 3, HudLayout.gridRows(5, 3), 30, true);
        }
        assertArrayEquals(new int[] {140, 120, 100, 140, 120}, xs);
        // Upward growth puts the first row at 10 + 30 = 40 and the second row at the origin, 10.
        assertArrayEquals(new int[] {40, 40, 40, 10, 10}, ys);
        // A per-row count of 0 means a single column, so 4 cells make 4 rows.
        assertEquals(1, HudLayout.gridColumns(4, 0));
        assertEquals(4, HudLayout.gridRows(4, 0));

        // Upward, with 3 rows of 18 and a "+N" line of 10, row 0 sits at 10 + 10 + 2 × 18 = 56,
        // and "+N" goes on top at the origin, 10.
        assertEquals("upward: first row at the bottom, below the +N", 10 + 10 + 36, HudLayout.listRowY(10, 0, 3, 18, 10, true));
        assertEquals(10, HudLayout.listMoreY(10, 3, 18, true));
        // Downward, row 1 is one row below the origin, and "+N" follows all 3 rows at 10 + 3 × 18
        // = 64.
        assertEquals(10 + 18, HudLayout.listRowY(10, 1, 3, 18, 10, false));
        assertEquals(10 + 54, HudLayout.listMoreY(10, 3, 18, false));
    }

    @Test
    public void entriesSplitIntoBuffsAndDebuffsEachCappedWithPlusN() {
        ClientStore.Shown buff1 = shown(HudDefinition.STATUS, false, HudEntry.OWN, null);
        ClientStore.Shown poison = shown((byte) 4, false, HudEntry.OWN, effect("poison"));
        ClientStore.Shown speed = shown((byte) 4, true, HudEntry.OWN, effect("speed"));
        ClientStore.Shown markOnTarget = shown(HudDefinition.MARK, false, HudEntry.MARK_TARGET, null);
        ClientStore.Shown markOnSource = shown(HudDefinition.MARK, false, HudEntry.MARK_SOURCE, null);
        ClientStore.Shown harmful = shown(HudDefinition.POOL, true, HudEntry.OWN, null);
        List<ClientStore.Shown> all = Arrays.asList(buff1, poison, speed, markOnTarget, markOnSource, harmful);

        // With a cap of 2 and separate groups, potion entries are sorted by their effect: speed
        // goes to buffs though its row says harmful, and poison to debuffs though its row does
        // not. Marks are sorted by side, with target to debuffs and source to buffs, and the rest
        // by harmful. Each group keeps 2 and counts its third entry in "+1".
        List<HudGroups.Group> groups = HudGroups.groups(all, 2, true);
        assertEquals(2, groups.size());
        assertEquals(Arrays.asList(buff1, speed), groups.get(0).drawn);
        assertEquals(Collections.singletonList(markOnSource), groups.get(0).rest);
        assertEquals("+1", groups.get(0).more);
        assertEquals(Arrays.asList(poison, markOnTarget), groups.get(1).drawn);
        assertEquals("+1", groups.get(1).more);

        // One shared group keeps the input order, draws 4 of the 6 and shows "+2".
        groups = HudGroups.groups(all, 4, false);
        assertEquals(1, groups.size());
        assertEquals(all.subList(0, 4), groups.get(0).drawn);
        assertEquals("+2", groups.get(0).more);
        // With no debuffs, only one group comes back, and when nothing is left over, more is
        // empty.
        assertEquals(1, HudGroups.groups(Collections.singletonList(buff1), 4, true).size());
        assertEquals("", HudGroups.groups(Collections.singletonList(buff1), 4, true).get(0).more);
    }

    @Test
    public void timesAreSecondsOrMinutesAndCountDownOnTheClient() {
        // -1 means no time and prints nothing. Ticks round up to whole seconds, so 20 is 1 and 21
        // is 2.
        assertEquals("", HudText.time(-1));
        assertEquals("0", HudText.time(0));
        assertEquals("1", HudText.time(20));
        assertEquals("2", HudText.time(21));
        // 1180 ticks is exactly 59 s. 1181 rounds up to 60 s and switches to minutes:seconds, and
        // 2500 ticks is 125 s, shown as 2:05.
        assertEquals("59", HudText.time(1180));
        assertEquals("1:00", HudText.time(1181));
        assertEquals("2:05", HudText.time(2500));
        // The short form rounds up in its unit. 1200 ticks is 1m and 1201 is 2m. 70780 rounds up
        // to 59m, 71980 rounds up to 60 minutes and shows as 1h, and 72001 is just past an hour,
        // so it gives 2h.
        assertEquals("2s", HudText.time(21, true));
        assertEquals("1m", HudText.time(1200, true));
        assertEquals("2m", HudText.time(1201, true));
        assertEquals("59m", HudText.time(70780, true));
        assertEquals("1h", HudText.time(71980, true));
        assertEquals("2h", HudText.time(72001, true));
        assertEquals("", HudText.time(-1, true));
        // fullTime shows seconds with an "s" under a minute and minutes:seconds above.
        assertEquals("5s", HudText.fullTime(100));
        assertEquals("2:05", HudText.fullTime(2500));

        // The two entries differ only in the boolean: true for running and false for paused.
        HudEntry running = new HudEntry("0|", 0, HudEntry.OWN, 1, 0, 0, 100, true, null, Collections.emptyList());
        HudEntry paused = new HudEntry("0|", 0, HudEntry.OWN, 1, 0, 0, 100, false, null, Collections.emptyList());
        // The given time counts down by the ticks passed: 100 - 30 = 70. Past zero it stops at 0,
        // a paused entry keeps 100, and -1 stays -1.
        assertEquals(70, HudText.remainingNow(running, 100, 30));
        assertEquals(0, HudText.remainingNow(running, 100, 150));
        assertEquals(100, HudText.remainingNow(paused, 100, 30));
        assertEquals(-1, HudText.remainingNow(running, -1, 30));
    }

    private static PotionEffect effect(String name) {
        return new PotionEffect(Potion.getPotionFromResourceLocation(name), 200, 0);
    }

    private static ClientStore.Shown shown(byte kind, boolean harmful, byte side, PotionEffect potion) {
        // Only kind and harmful come from the arguments; every other field is the same for all
        // test entries.
        HudDefinition row = new HudDefinition(0, "test:x", kind, "x", false, null, false, null, 0, null, true, true, true,
                0, 0, 1, "none", null, -1, 0f, false, harmful, true);
        // Among the entry's fields, only the side comes from the arguments.
        HudEntry entry = new HudEntry("k", 0, side, 1, 0, 0, -1, true, null, Collections.emptyList());
        return new ClientStore.Shown(row, entry, -1, new ArrayList<>(), potion);
    }
}
