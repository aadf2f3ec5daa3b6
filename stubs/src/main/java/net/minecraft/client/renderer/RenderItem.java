// Stand-in for net.minecraft.client.renderer.RenderItem: records each item drawn on the GUI with its screen position.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;

public class RenderItem {
    /**
     * Records a text line instead of rendering the item.
     */
    public void func_180450_b(ItemStack stack, int x, int y) {
        if (stack == null || stack.func_190926_b()) {
            return;
        }
        Minecraft.record(String.format("item %s %d,%d %dx%d", stack,
                Math.round(GlStateManager.screenX(x)), Math.round(GlStateManager.screenY(y)),
                Math.round(16 * GlStateManager.scaleX()), Math.round(16 * GlStateManager.scaleY())));
    }
}
