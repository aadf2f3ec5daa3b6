/*
 * Builds one player's map of client entries by walking statuses, pools and cooldowns from
 * EntityState, plus the supplied mark views, and looking each up in the PresentationTable for its
 * row. Entries are keyed by row index, with the side and the other party appended for marks, so
 * that a sender can compare them from tick to tick. The paused flag decides whether status, pool
 * and cooldown timers count down; marks carry their own active state.
 */
package com.veldemex.statusworks.network;

import com.veldemex.statusworks.api.definition.Ownership;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.mark.MarkView;
import com.veldemex.statusworks.core.rule.CooldownRules;
import com.veldemex.statusworks.core.rule.PoolMath;
import com.veldemex.statusworks.core.rule.StatusRules;
import com.veldemex.statusworks.core.rule.StatusState;
import com.veldemex.statusworks.core.state.EntityState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Turns a player's raw state into the rows the client sees.
 *
 * <p>An entry is included when it has something to show: a status with a
 * positive total, a pool, a mark shown on its side or a running cooldown.
 * Anything without a presentation row (or, for statuses, without a registered
 * definition) is skipped.
 */
public final class OwnEntries {

    private OwnEntries() {
    }

    /**
     * Keyed by entry key, in the order statuses, pools, marks, cooldowns.
     */
    public static Map<String, HudEntry> build(PresentationTable table,
            DefinitionRegistry registry, EntityState state, List<MarkView> marks,
            boolean paused, Function<UUID, String> sourceName) {
        boolean running = !paused;
        // LinkedHashMap keeps the insertion order that the documented status, pool, mark, cooldown
        // ordering depends on. Putting an existing key again keeps its first position but stores
        // the later entry.
        Map<String, HudEntry> out = new LinkedHashMap<>();

        for (EntityState.StatusSlot slot : state.statuses()) {
            HudDefinition row = table.status(slot.id);
            DefinitionRegistry.Entry entry = registry.status(slot.id);
            if (row == null || entry == null || slot.state.total() <= 0) {
                continue;
            }
            StatusDefinition def = entry.definition();
            List<HudEntry.Group> groups = Collections.emptyList();
            if (def.ownership() == Ownership.PER_SOURCE) {
                groups = new ArrayList<>();
                for (Map.Entry<UUID, StatusState.Group> g : slot.state.groups().entrySet()) {
                    // Only per-source statuses get groups; all others send an empty list. A stack
                    // under the NO_SOURCE key gets an empty name, matching Group's rule for no
                    // source. Other sources are named through the caller's lookup.
                    String name = StatusRules.NO_SOURCE.equals(g.getKey())
                            ? "" : sourceName.apply(g.getKey());
                    groups.add(new HudEntry.Group(name, g.getValue().count(),
                            StatusRules.remaining(def, slot.state, g.getKey())));
                }
            }
            put(out, new HudEntry(key(row), row.index, HudEntry.OWN,
                    slot.state.total(), 0.0, 0.0,
                    StatusRules.remaining(def, slot.state, null),
                    running, null, groups));
        }

        for (EntityState.PoolSlot slot : state.pools()) {
            HudDefinition row = table.pool(slot.id);
            if (row == null) {
                continue;
            }
            // Pools send a count of 0 and their amount already rounded to the row's decimals, so a
            // change smaller than the shown precision produces an identical entry.
            put(out, new HudEntry(key(row), row.index, HudEntry.OWN, 0,
                    round(slot.state.amount(), row.decimals),
                    slot.state.capacity(), PoolMath.remainingLifetime(slot.state),
                    running, null, Collections.emptyList()));
        }

        for (MarkView m : marks) {
            HudDefinition row = table.mark(m.id, m.asSource);
            if (row == null) {
                continue;
            }
            byte side = m.asSource ? HudEntry.MARK_SOURCE : HudEntry.MARK_TARGET;
            // The mark key appends the side and the other party. For example, row 3 targeted by
            // other party X is keyed "3|t:X", so one mark definition gives a separate entry per
            // side and per partner.
            put(out, new HudEntry(key(row) + (m.asSource ? "s:" : "t:") + m.other,
                    row.index, side, 0, 0.0, 0.0, m.remaining, m.active,
                    m.otherName, Collections.emptyList()));
        }

        for (EntityState.CooldownSlot slot : state.cooldowns()) {
            HudDefinition row = table.cooldown(slot.id);
            // A cooldown that is not running is left out, so a finished cooldown simply stops
            // appearing in the map.
            if (row == null || !CooldownRules.running(slot.state)) {
                continue;
            }
            put(out, new HudEntry(key(row), row.index, HudEntry.OWN, 0, 0.0, 0.0,
                    CooldownRules.remaining(slot.state), running, null,
                    Collections.emptyList()));
        }
        return out;
    }

    /**
     * Row indices are unique across kinds, so the index suffices.
     */
    private static String key(HudDefinition row) {
        return row.index + "|";
    }

    private static void put(Map<String, HudEntry> out, HudEntry e) {
        out.put(e.key, e);
    }

    /**
     * Rounded to the row's decimals.
     */
    static double round(double amount, int decimals) {
        // Decimals of zero or less round to whole numbers, 1 rounds to tenths and every larger
        // value to hundredths. For example, 2.36 with 1 decimal gives round(23.6) = 24, then 24 /
        // 10 = 2.4.
        double scale = decimals <= 0 ? 1.0 : decimals == 1 ? 10.0 : 100.0;
        return Math.round(amount * scale) / scale;
    }
}
