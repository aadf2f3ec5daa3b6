// Stand-in for net.minecraftforge.client.event.GuiContainerEvent: the container foreground pass event.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraftforge.fml.common.eventhandler.Event;

public class GuiContainerEvent extends Event {
    private final GuiContainer guiContainer;

    public GuiContainerEvent(GuiContainer guiContainer) {
        this.guiContainer = guiContainer;
    }

    public GuiContainer getGuiContainer() {
        return guiContainer;
    }

    /** Posted after the foreground layer, with the matrix shifted to the container's corner. */
    public static class DrawForeground extends GuiContainerEvent {
        /**
         * Takes only the screen, unlike the real event, which also carries the mouse X and Y.
         */
        public DrawForeground(GuiContainer guiContainer) {
            super(guiContainer);
        }
    }
}
