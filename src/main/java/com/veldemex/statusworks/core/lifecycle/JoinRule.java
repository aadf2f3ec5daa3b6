package com.veldemex.statusworks.core.lifecycle;

/**
 * Whether a joining entity counts as added: a canceled join still admits players and entities marked force-spawn.
 */
final class JoinRule {

    private JoinRule() {}

    /**
     * @param canceled   whether the event was canceled
     * @param player     whether the joining entity is a player
     * @param forceSpawn whether the entity is marked to be kept anyway
     * @return true when the entity still counts as added
     */
    static boolean added(boolean canceled, boolean player, boolean forceSpawn) {
        // A join that is not canceled always counts. For example, (true, false, false) gives
        // false, and (true, true, false) gives true.
        return !canceled || player || forceSpawn;
    }
}
