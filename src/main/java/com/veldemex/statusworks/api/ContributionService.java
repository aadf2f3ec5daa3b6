package com.veldemex.statusworks.api;

import com.veldemex.statusworks.api.contribution.ContributionGroup;

import java.util.Map;

import net.minecraft.entity.Entity;

/**
 * Read an entity's contribution groups.
 */
public interface ContributionService {

    /**
     * The contribution groups of a definition on an entity.
     */
    ContributionGroup group(Entity entity, String definitionId);

    /**
     * The current value per contributing source of a definition on an entity.
     */
    Map<String, Double> currentValues(Entity entity, String definitionId);
}
