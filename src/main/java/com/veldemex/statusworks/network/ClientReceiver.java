package com.veldemex.statusworks.network;

import java.util.List;

/**
 * Where the client puts what the server sends.
 */
public interface ClientReceiver
{
    /** The server's table of definitions. */
    void onTable(List<HudDefinition> rows);

    /** The states decided for rows assigned to you. */
    void onEntries(boolean snapshot, List<HudEntry> changed, List<String> removed);

    /** The particle entries of an emitter in your audience. */
    void onAudience(int entity, boolean snapshot, List<HudEntry> changed, List<String> removed);

    /** An emitter left your audience and has nothing of it to show. */
    void onAudienceRemove(int entity);

}
