package com.veldemex.statusworks.api.client;

import java.util.List;

import net.minecraft.potion.PotionEffect;

/** Adds detail lines for a potion effect. */
@FunctionalInterface
public interface PotionDetailProvider {
    /**
     * Implementations append to the given list instead of returning lines.
     */
    void addLines(PotionEffect effect, List<String> lines);
}
