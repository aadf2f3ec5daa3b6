// Stand-in for net.minecraftforge.fml.common.registry.ForgeRegistries: the potion registry (vanilla effects) and the item registry.
package net.minecraftforge.fml.common.registry;

import net.minecraft.item.Item;
import net.minecraft.potion.Potion;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Forge also offers BLOCKS, BIOMES and others; only two here.
 */
public final class ForgeRegistries {
    /** Filled with the vanilla effects when Potion loads. */
    public static final IForgeRegistry<Potion> POTIONS = Potion.REGISTRY;
    /** Items register here (client part of the host). */
    public static final IForgeRegistry<Item> ITEMS = new net.minecraftforge.registries.ForgeRegistry<Item>();

    private ForgeRegistries() {
    }
}
