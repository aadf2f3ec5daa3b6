// Stand-in for net.minecraft.client.gui.inventory.GuiInventory: the player's survival inventory screen.
package net.minecraft.client.gui.inventory;

import net.minecraft.client.renderer.InventoryEffectRenderer;
import net.minecraft.entity.player.EntityPlayer;

public class GuiInventory extends InventoryEffectRenderer {
    /**
     * The player argument is ignored; Minecraft's builds its container from it.
     */
    public GuiInventory(EntityPlayer player) {
    }
}
