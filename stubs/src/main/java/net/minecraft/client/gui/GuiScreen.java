// Stand-in for net.minecraft.client.gui.GuiScreen: a screen of the scaled size, set up by initGui and drawn each frame.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class GuiScreen extends Gui {
    /** width, height: the scaled screen size. */
    public int field_146294_l;
    public int field_146295_m;
    protected Minecraft mc;

    /** Host: gives the screen its size and runs initGui. */
    public void setWorldAndResolution(Minecraft mc, int width, int height) {
        this.mc = mc;
        this.field_146294_l = width;
        this.field_146295_m = height;
        initGui();
    }

    public void initGui() {
    }

    /** Host: one client tick while the screen is open. */
    public void updateScreen() {
    }

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
    }

    public boolean doesGuiPauseGame() {
        return true;
    }

    public void onGuiClosed() {
    }
}
