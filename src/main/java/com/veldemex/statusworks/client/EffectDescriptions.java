/*
 * Looks up a description for a status effect by trying three translation keys in a fixed order
 * against a caller-supplied Table. The first key the table has wins. If that text is null or empty
 * the result is null, and no later key is tried.
 */
package com.veldemex.statusworks.client;

import javax.annotation.Nullable;

final class EffectDescriptions {

    private EffectDescriptions() { }

    interface Table {
        boolean has(String key);
        String text(String key);
    }

    static String statusworksKey(String registryName) {
        // For example, "minecraft:speed" gives "statusworks.description.minecraft.speed".
        return "statusworks.description." + registryName.replace(':', '.');
    }

    static String sharedKey(String potionName) {
        return "description." + potionName;
    }

    static String builtInKey(String registryName) {
        return "statusworks.builtin_description." + registryName.replace(':', '.');
    }

    @Nullable
    static String text(boolean displayEnabled, String registryName, String potionName, Table table) {
        if (!displayEnabled) return null;
        for (String key : new String[] {
                statusworksKey(registryName),
                sharedKey(potionName),
                builtInKey(registryName) }) {
            if (table.has(key)) {
                String text = table.text(key);
                return text == null || text.isEmpty() ? null : text;
            }
        }
        return null;
    }
}
