// Stand-in for net.minecraft.client.gui.GuiIngame: the in-game overlay's Gui, handed to Potion.renderHUDEffect.
package net.minecraft.client.gui;

public class GuiIngame extends Gui {
}
