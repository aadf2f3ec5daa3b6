package com.veldemex.statusworks.core.contribution;

import com.veldemex.statusworks.api.definition.Contribution;

import java.util.function.BiConsumer;

import net.minecraft.entity.EntityLivingBase;

/** A view over the mark contributions that apply to one entity. */
public interface MarkContributions {

    /** A view with no marks. */
    MarkContributions NONE = (entity, out) -> {};

    /** Emits each mark contribution that applies to the entity, with its key. */
    void collect(EntityLivingBase entity, BiConsumer<String, Contribution> out);
}
