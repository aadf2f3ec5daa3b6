package com.veldemex.statusworks.api.client;

import java.util.List;
import java.util.Map;

/**
 * Installed once through StatusworksClient.install and read through StatusworksClient.view().
 */
public interface StatusworksClientView {
    /** The local player's active entries. */
    List<ClientEntry> ownEntries();

    /** Active entries of nearby entities, keyed by entity id. */
    Map<Integer, List<ClientEntry>> nearbyEntries();
}
