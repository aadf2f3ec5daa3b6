/*
 * Turns an entity's status slots into the public snapshot, one entry per visible status that still
 * has stacks. Each entry carries the status's presentation values, its total and its remaining
 * ticks. Only statuses owned per source get a list of source groups.
 */
package com.veldemex.statusworks.core.state;

import com.veldemex.statusworks.api.StatusSnapshot;
import com.veldemex.statusworks.api.definition.Ownership;
import com.veldemex.statusworks.api.definition.Presentation;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.core.rule.StatusRules;
import com.veldemex.statusworks.core.rule.StatusState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Builds the public read model: total stacks, remaining time, and
 * presentation, with the per-source breakdown attached only for per_source
 * statuses. Hidden statuses are left out.
 */
public final class StatusSnapshots {

    private StatusSnapshots() {
    }

    public static StatusSnapshot build(List<EntityState.StatusSlot> slots,
                                       Function<String, StatusDefinition> definitions) {
        // The list is sized for the worst case in which every slot gives an entry.
        List<StatusSnapshot.Entry> entries = new ArrayList<>(slots.size());
        for (EntityState.StatusSlot slot : slots) {
            StatusDefinition def = definitions.apply(slot.id);
            StatusState state = slot.state;
            // Slots with no definition, no state or no stacks are skipped, so removed or
            // unregistered statuses never appear.
            if (def == null || state == null || state.isEmpty()) {
                continue;
            }
            Presentation presentation = def.presentation();
            if (presentation.hidden()) {
                continue;
            }
            // Without a display name, the text after the first colon is used, e.g. mod:burn gives
            // burn; an id without a colon gives the whole id.
            String name = presentation.name() != null
                    ? presentation.name()
                    : slot.id.substring(slot.id.indexOf(':') + 1);
            // The name is treated as a key only when the definition supplies a name, never for the
            // fallback built from the id.
            entries.add(new StatusSnapshot.Entry(slot.id, name, presentation.name() != null && presentation.nameIsKey(),
                    presentation.iconItem(), presentation.iconMeta(), presentation.iconTexture(),
                    state.total(), StatusRules.remaining(def, state, null),
                    presentation.harmful(), presentation.priority(),
                    presentation.showCount(), presentation.showTime(),
                    groups(def, state)));
        }
        // An all-skipped list returns the shared empty snapshot, not a new empty one.
        return entries.isEmpty() ? StatusSnapshot.EMPTY : new StatusSnapshot(entries);
    }

    private static List<StatusSnapshot.Group> groups(StatusDefinition def, StatusState state) {
        // Any ownership other than per source gets an empty group list.
        if (def.ownership() != Ownership.PER_SOURCE) {
            return Collections.emptyList();
        }
        List<StatusSnapshot.Group> out = new ArrayList<>(state.groups().size());
        for (Map.Entry<UUID, StatusState.Group> group : state.groups().entrySet()) {
            UUID source = group.getKey();
            // Each group reports its own count and remaining ticks, read by its source key.
            out.add(new StatusSnapshot.Group(source, StatusRules.count(state, source),
                    StatusRules.remaining(def, state, source)));
        }
        return out;
    }
}
