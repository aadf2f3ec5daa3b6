// Stand-in for net.minecraftforge.fml.client.config.GuiUtils: the hovering tooltip, placed beside the mouse and kept on screen.
package net.minecraftforge.fml.client.config;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.GlStateManager;

public class GuiUtils {
    public static void drawHoveringText(List<String> textLines, int mouseX, int mouseY, int screenWidth, int screenHeight,
            int maxTextWidth, FontRenderer font) {
        if (textLines.isEmpty()) {
            return;
        }
        int width = 0;
        for (String line : textLines) {
            width = Math.max(width, font.func_78256_a(line));
        }
        int x = mouseX + 12;
        if (x + width + 4 > screenWidth) {
            x = mouseX - 16 - width;
        }
        // The first line (the title) is followed by a 2 px gap.
        int height = 8 + (textLines.size() > 1 ? (textLines.size() - 1) * 10 + 2 : 0);
        int y = Math.max(4, Math.min(mouseY - 12, screenHeight - height - 4));
        // This stub ignores maxTextWidth and only records the box. Forge wraps wider lines and
        // draws the background and border.
        Minecraft.record(String.format("tooltip %d,%d %dx%d", Math.round(GlStateManager.screenX(x)),
                Math.round(GlStateManager.screenY(y)), width, height));
        for (int i = 0; i < textLines.size(); i++) {
            font.func_175063_a(textLines.get(i), x, y, -1);
            y += i == 0 ? 12 : 10;
        }
    }
}
