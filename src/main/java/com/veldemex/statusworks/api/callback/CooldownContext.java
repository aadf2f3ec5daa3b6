/*
 * Immutable holder for the entity, definition id and reason handed to a cooldown-ended callback;
 * each value is stored as given and read back through its accessor.
 */
package com.veldemex.statusworks.api.callback;

import net.minecraft.entity.EntityLivingBase;

/** Context passed to {@link CooldownEndedCallback}. */
public final class CooldownContext {
    private final EntityLivingBase entity;
    private final String definitionId;
    private final String reason;

    public CooldownContext(EntityLivingBase entity, String definitionId, String reason) {
        this.entity = entity;
        this.definitionId = definitionId;
        this.reason = reason;
    }

    public EntityLivingBase entity() {
        return entity;
    }

    public String definitionId() {
        return definitionId;
    }

    public String reason() {
        return reason;
    }

    @Override
    public String toString() {
        // Leaves the entity out of the text, so only the id and reason show.
        return definitionId + " reason=" + reason;
    }
}
