package com.veldemex.statusworks.api.callback;

/** Fires when a cooldown ends. */
@FunctionalInterface
public interface CooldownEndedCallback {
    /**
     * The context carries the entity, the definition id and the reason.
     */
    void onEnded(CooldownContext context);
}
