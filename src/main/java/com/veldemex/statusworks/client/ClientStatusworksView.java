/*
 * Turns ClientStore's rows into the public ClientEntry form for outside code. Each call builds new
 * unmodifiable lists and maps from the store's current state, so a caller gets a snapshot: own
 * entries include hidden rows, and nearby entries are keyed by entity id. Kind bytes become
 * lowercase names, and whether a row has a particle type and whether HudGroups counts it as
 * harmful are passed on as flags.
 */
package com.veldemex.statusworks.client;

import com.veldemex.statusworks.api.client.ClientEntry;
import com.veldemex.statusworks.api.client.StatusworksClientView;
import com.veldemex.statusworks.network.HudDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Our own {@link StatusworksClientView}. Reads the client store: own entries and
 * nearby ones, hidden rows included, both in display order.
 */
final class ClientStatusworksView implements StatusworksClientView {
    private final ClientStore store;

    ClientStatusworksView(ClientStore store) {
        this.store = store;
    }

    @Override
    public List<ClientEntry> ownEntries() {
        return copy(this.store.allOwn());
    }

    @Override
    public Map<Integer, List<ClientEntry>> nearbyEntries() {
        Map<Integer, List<ClientEntry>> out = new HashMap<>();
        // Each entity's rows are converted on their own; ClientStore removes an entity whose
        // entries become empty, so no empty lists appear here.
        for (Map.Entry<Integer, List<ClientStore.Shown>> e : this.store.audience().entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return Collections.unmodifiableMap(out);
    }

    private static List<ClientEntry> copy(List<ClientStore.Shown> shown) {
        List<ClientEntry> out = new ArrayList<>(shown.size());
        for (ClientStore.Shown s : shown) {
            HudDefinition row = s.row;
            // remaining comes from Shown, already reduced by the client ticks since the packet
            // arrived, not the raw value the packet carried.
            out.add(new ClientEntry(row.id, kind(row.kind), row.name, row.nameIsKey, s.entry.count, s.entry.amount,
                    s.entry.capacity, s.remaining, s.entry.active, s.entry.other, row.particleType != null,
                    HudGroups.harmful(s)));
        }
        return Collections.unmodifiableList(out);
    }

    /** Kind bytes as the API's names. */
    private static String kind(byte kind) {
        // Any byte other than a status, pool or mark is reported as "cooldown".
        switch (kind) {
            case HudDefinition.STATUS:
                return "status";
            case HudDefinition.POOL:
                return "pool";
            case HudDefinition.MARK:
                return "mark";
            default:
                return "cooldown";
        }
    }
}
