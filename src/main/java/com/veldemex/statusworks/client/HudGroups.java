/*
 * Splits the shown entries into at most two groups, either all together or buffs then debuffs, and
 * cuts each group at the entry limit while keeping the overflow and its "more" text. Whether an
 * entry counts as harmful depends on its kind.
 */
package com.veldemex.statusworks.client;

import com.veldemex.statusworks.network.HudDefinition;
import com.veldemex.statusworks.network.HudEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class HudGroups {

    private HudGroups() { }

    static boolean harmful(ClientStore.Shown s) {
        // badPotion is read from the effect's potion and only decides the result for POTION rows.
        boolean badPotion = s.potion != null && s.potion.func_188419_a().func_76398_f();
        return harmful(s.row, s.entry.side, badPotion);
    }

    /**
     * A potion follows its own harmful flag. A mark shown on its target uses harmfulOnTarget.
     * Every other row uses row.harmful.
     */
    static boolean harmful(HudDefinition row, byte side, boolean badPotion) {
        if (row.kind == HudDefinition.POTION) return badPotion;
        if (row.kind == HudDefinition.MARK
                && side == HudEntry.MARK_TARGET) return row.harmfulOnTarget;
        return row.harmful;
    }

    static final class Group {
        final List<ClientStore.Shown> drawn;
        final List<ClientStore.Shown> rest;
        final String more;

        Group(List<ClientStore.Shown> all, int maxEntries) {
            int count = HudText.shown(all.size(), maxEntries);
            // Both halves are copied into unmodifiable lists, so a group no longer depends on the
            // list it was built from.
            drawn = Collections.unmodifiableList(new ArrayList<>(all.subList(0, count)));
            rest = Collections.unmodifiableList(new ArrayList<>(all.subList(count, all.size())));
            more = HudText.more(all.size(), maxEntries);
        }
    }

    static List<Group> groups(List<ClientStore.Shown> all, int maxEntries, boolean separateDebuffs) {
        List<List<ClientStore.Shown>> parts = new ArrayList<>(2);
        if (!separateDebuffs) {
            parts.add(all);
        } else {
            List<ClientStore.Shown> buffs = new ArrayList<>();
            List<ClientStore.Shown> debuffs = new ArrayList<>();
            // Entries keep their input order within each side.
            for (ClientStore.Shown s : all) (harmful(s) ? debuffs : buffs).add(s);
            parts.add(buffs);
            parts.add(debuffs);
        }
        List<Group> groups = new ArrayList<>(2);
        for (List<ClientStore.Shown> part : parts) {
            // Empty parts are dropped, so the result holds zero, one or two groups, with buffs
            // before debuffs when they are split.
            if (!part.isEmpty()) groups.add(new Group(part, maxEntries));
        }
        return groups;
    }
}
