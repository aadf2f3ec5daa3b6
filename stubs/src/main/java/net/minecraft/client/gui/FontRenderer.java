// Stand-in for net.minecraft.client.gui.FontRenderer: 6 px per character (formatting codes take none); drawn text is recorded with its screen position.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;

public class FontRenderer {
    public static final int CHAR_WIDTH = 6;

    /**
     * Every visible character counts 6 px here; vanilla takes each glyph's own width from the font
     * texture and adds 1 px for each bold character.
     */
    public int func_78256_a(String text) {
        return text == null ? 0 : stripFormatting(text).length() * CHAR_WIDTH;
    }

    public int func_175063_a(String text, float x, float y, int color) {
        if (text == null) {
            return 0;
        }
        double sx = GlStateManager.scaleX();
        String scale = Math.abs(sx - 1.0) < 1e-6 ? "" : String.format(" scale %.2f", sx);
        Minecraft.record(String.format("text %d,%d \"%s\" #%06X%s", Math.round(GlStateManager.screenX(x)),
                Math.round(GlStateManager.screenY(y)), stripFormatting(text), color & 0xFFFFFF, scale));
        return (int) x + func_78256_a(text) + 1;
    }

    /** Host: the text without its section-sign formatting codes. */
    public static String stripFormatting(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
