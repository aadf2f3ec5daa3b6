// Stand-in for net.minecraft.item.Item: an item kind known by its registry name; a handful of vanilla items go into ForgeRegistries.ITEMS.
package net.minecraft.item;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class Item {
    /**
     * Only these names are registered, whereas vanilla registers every item.
     */
    private static final String[] VANILLA = {"apple", "arrow", "blaze_powder", "bone", "bread", "clock", "compass",
        "diamond", "diamond_sword", "emerald", "ender_pearl", "feather", "golden_apple", "iron_ingot", "iron_sword",
        "milk_bucket", "potion", "shield", "spider_eye", "sugar"};

    private ResourceLocation registryName;

    /** Host: registers the vanilla items once (the client's start calls it). */
    public static synchronized void registerItems() {
        for (String name : VANILLA) {
            ResourceLocation id = new ResourceLocation("minecraft", name);
            if (!ForgeRegistries.ITEMS.containsKey(id)) {
                ForgeRegistries.ITEMS.register(id, new Item().setRegistryName(id));
            }
        }
    }

    public Item setRegistryName(ResourceLocation name) {
        registryName = name;
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(registryName);
    }
}
