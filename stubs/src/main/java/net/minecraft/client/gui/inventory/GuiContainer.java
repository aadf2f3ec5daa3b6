// Stand-in for net.minecraft.client.gui.inventory.GuiContainer: a centred 176x166 container screen; its draw records the background and posts the foreground event.
package net.minecraft.client.gui.inventory;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.GuiContainerEvent;
import net.minecraftforge.common.MinecraftForge;

public class GuiContainer extends GuiScreen {
    public static final ResourceLocation field_147001_a = new ResourceLocation("textures/gui/container/inventory.png");

    protected int xSize = 176;
    protected int ySize = 166;
    protected int guiLeft;
    protected int guiTop;

    @Override
    public void initGui() {
        guiLeft = (field_146294_l - xSize) / 2;
        guiTop = (field_146295_m - ySize) / 2;
    }

    /**
     * Only binds the inventory texture, draws a fixed background and posts DrawForeground;
     * Minecraft's calls the subclass's background and foreground layers and draws slots, items and
     * tooltips.
     */
    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        mc.func_110434_K().func_110577_a(field_147001_a);
        Gui.func_146110_a(guiLeft, guiTop, 0, 0, xSize, ySize, 256, 256);
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(guiLeft, guiTop, 0.0F);
        MinecraftForge.EVENT_BUS.post(new GuiContainerEvent.DrawForeground(this));
        GlStateManager.func_179121_F();
    }

    @Override
    public boolean doesGuiPauseGame() {
        return false;
    }

    public int getGuiLeft() {
        return guiLeft;
    }

    public int getGuiTop() {
        return guiTop;
    }
}
