// Stand-in for net.minecraft.client.gui.inventory.GuiContainerCreative: the creative inventory screen (a 195x136 container).
package net.minecraft.client.gui.inventory;

import net.minecraft.client.renderer.InventoryEffectRenderer;
import net.minecraft.entity.player.EntityPlayer;

public class GuiContainerCreative extends InventoryEffectRenderer {
    /**
     * The player argument is ignored and no container is built, unlike Minecraft's, which builds
     * its container from the player.
     */
    public GuiContainerCreative(EntityPlayer player) {
        this.xSize = 195;
        this.ySize = 136;
    }
}
