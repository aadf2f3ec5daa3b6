/*
 * Draws one HUD entry either as a list row (an icon and one text line) or as a grid cell (a
 * centred icon, optional corner text, an optional progress bar and text lines under it). The
 * static width and height methods size rows and cells before anything is drawn. Every draw path
 * goes through icon(), which picks a framed potion icon, a plain potion icon, an item or a
 * texture, and then adds an optional harmful border. prepareState and restoreState reset shared GL
 * state around the drawing.
 */
package com.veldemex.statusworks.client;

import com.veldemex.statusworks.network.HudDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.resources.I18n;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

final class EntryRows {

    /**
     * Height of one list row; TEXT_X is where the text starts, measured from the row's left edge,
     * past the 16 px icon.
     */
    static final int ROW_HEIGHT = 18;
    static final int TEXT_X = 20;

    private static final ResourceLocation GENERIC =
            new ResourceLocation("statusworks", "textures/gui/generic.png");
    private static final int ACTIVE = 0xFFFFFF;
    private static final int INACTIVE = 0xAAAAAA;
    private static final int TIME = 0xFFD24A;
    private static final int BAR = 0xFF3FA9F5;
    private static final int HARMFUL_BORDER = 0xFFD0302A;
    private static final int ICON = 16;
    /**
     * FRAME is the size of one cell in the inventory texture; an inset of 3 on each side plus a 12
     * px icon makes 3+12+3 = 18, so the framed icon fills the frame's interior.
     */
    private static final int FRAME = 18;
    private static final int FRAME_EDGE = 2;
    private static final int FRAMED_ICON_INSET = 3;
    private static final int FRAMED_ICON = 12;

    private final ClientSettings settings;
    /**
     * Item stacks cached by "id@meta"; an unknown item is cached as the empty stack, so the
     * registry is asked once per key, and the cache is never cleared.
     */
    private final Map<String, ItemStack> items = new HashMap<>();

    EntryRows(ClientSettings settings) {
        this.settings = settings;
    }

    static String name(HudDefinition row) {
        return row.nameIsKey ? I18n.func_135052_a(row.name) : row.name;
    }

    static String title(ClientStore.Shown s) {
        String name = name(s.row);
        // A level suffix is added only to potions above level 1; a count of 2 looks up
        // "enchantment.level.2" and falls back to the digits when the I18n check fails.
        if (s.potion != null && s.entry.count > 1) {
            String key = "enchantment.level." + s.entry.count;
            String level = I18n.func_188566_a(key)
                    ? I18n.func_135052_a(key)
                    : Integer.toString(s.entry.count);
            return name + " " + level;
        }
        return name;
    }

    static String line(ClientStore.Shown s) {
        StringBuilder text = new StringBuilder(name(s.row));
        for (String part : HudText.fields(s.row, s.entry, s.remaining)) {
            text.append("  ").append(part);
        }
        return text.toString();
    }

    /**
     * Result is TEXT_X plus the widest line, so a widest line of 80 px gives 100.
     */
    static int width(Minecraft mc, List<ClientStore.Shown> rows) {
        int widest = 0;
        for (ClientStore.Shown s : rows) {
            widest = Math.max(widest, mc.field_71466_p.func_78256_a(line(s)));
        }
        return TEXT_X + widest;
    }

    private static int lineHeight(double textScale) {
        // The 9 px font line is scaled and rounded up, so a scale of 0.75 gives 6.75, which
        // becomes 7.
        return (int) Math.ceil(9.0 * textScale);
    }

    static final class Style {
        final double textScale;
        final boolean shortTime;

        Style(double textScale, boolean shortTime) {
            this.textScale = textScale;
            this.shortTime = shortTime;
        }

        List<String> under(ClientStore.Shown s) {
            return HudText.under(s.row, s.entry, s.remaining, shortTime);
        }
    }

    /**
     * Starts at ICON so a cell is never narrower than the icon; the overflow text is measured at
     * 1.25 times the text scale, and 4 px of padding is added, so a widest line of 30 gives 34.
     */
    static int cellWidth(Minecraft mc, List<ClientStore.Shown> cells, String more, Style style) {
        double textScale = style.textScale;
        int widest = ICON;
        for (ClientStore.Shown s : cells) {
            for (String line : style.under(s)) {
                widest = Math.max(widest, (int) Math.ceil(mc.field_71466_p.func_78256_a(line) * textScale));
            }
        }
        widest = Math.max(widest, (int) Math.ceil(mc.field_71466_p.func_78256_a(more) * textScale * 1.25));
        return widest + 4;
    }

    /**
     * One height serves every cell: icon, a 1 px gap, 4 px if any cell has a bar (3 px bar plus 1
     * px gap), the most lines any cell has, then 3 px; two lines at scale 1 with a bar give
     * 16+1+4+18+3 = 42.
     */
    static int cellHeight(List<ClientStore.Shown> cells, Style style) {
        int lines = 0;
        boolean bars = false;
        for (ClientStore.Shown s : cells) {
            lines = Math.max(lines, style.under(s).size());
            bars |= HudText.bar(s.row, s.entry) >= 0.0;
        }
        return ICON + 1 + (bars ? 4 : 0) + lines * lineHeight(style.textScale) + 3;
    }

    void drawCell(Minecraft mc, ClientStore.Shown s, int x, int y, int cellWidth, Style style) {
        double textScale = style.textScale;
        // Centres the icon in the cell; a 34 px cell puts it at x + 9.
        int iconX = x + (cellWidth - ICON) / 2;
        icon(mc, s, iconX, y);

        String corner = HudText.corner(s.row, s.entry);
        if (!corner.isEmpty()) {
            // The corner text is never drawn smaller than 0.75 scale, and it is raised so its
            // bottom sits about at the icon's bottom edge beside the icon.
            double cornerScale = Math.max(textScale, 0.75);
            drawSmall(mc, corner,
                    iconX + ICON + 1,
                    y + ICON - 9.0 * cornerScale + 1.0,
                    cornerScale, ACTIVE);
        }

        int textY = y + ICON + 1;
        double fill = HudText.bar(s.row, s.entry);
        // A negative fill means the entry has no bar; the bar gets its own 3 px strip and then
        // pushes the text down by 4.
        if (fill >= 0.0) {
            GlStateManager.func_179097_i();
            Gui.func_73734_a(iconX, textY, iconX + ICON, textY + BAR_HEIGHT, 0xC0101010);
            // A fill of 0.5 gives round(16 * 0.5) = 8 px filled on the dark background.
            int filled = (int) Math.round(ICON * fill);
            if (filled > 0) {
                Gui.func_73734_a(iconX, textY, iconX + filled, textY + BAR_HEIGHT,
                        s.entry.active ? BAR : 0xFF808080);
            }
            GlStateManager.func_179126_j();
            textY += BAR_HEIGHT + 1;
        }

        List<String> lines = style.under(s);
        for (int i = 0; i < lines.size(); i++) {
            // Only the last line can take the time colour, and only when the row shows time and a
            // remaining value of zero or more exists; inactive entries stay grey whatever the
            // line.
            boolean time = i == lines.size() - 1 && s.row.showTime && s.remaining >= 0;
            int colour = !s.entry.active ? INACTIVE : (time ? TIME : ACTIVE);
            drawSmall(mc, lines.get(i), x + cellWidth / 2.0,
                    textY + i * lineHeight(textScale), textScale, colour);
        }
    }

    private static final int BAR_HEIGHT = 3;

    static void drawSmall(Minecraft mc, String text, double centreX, double y,
                          double textScale, int colour) {
        GlStateManager.func_179097_i();
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(centreX, y, 0.0);
        GlStateManager.func_179139_a(textScale, textScale, 1.0);
        // The text is drawn at minus half its width after the translate and scale, so it is
        // centred on centreX at any scale.
        mc.field_71466_p.func_175063_a(text, -mc.field_71466_p.func_78256_a(text) / 2f, 0, colour);
        GlStateManager.func_179121_F();
        GlStateManager.func_179126_j();
    }

    void draw(Minecraft mc, ClientStore.Shown s, int x, int y) {
        icon(mc, s, x, y);
        int colour = s.entry.active ? ACTIVE : INACTIVE;
        mc.field_71466_p.func_175063_a(line(s), x + TEXT_X, y + 4, colour);
    }

    void drawFromRight(Minecraft mc, ClientStore.Shown s, int right, int y) {
        // Mirrors draw(): the icon sits flush against the right edge, and the text ends TEXT_X px
        // left of that edge so icons line up in one column.
        icon(mc, s, right - ICON, y);
        int colour = s.entry.active ? ACTIVE : INACTIVE;
        String text = line(s);
        mc.field_71466_p.func_175063_a(text, right - TEXT_X - mc.field_71466_p.func_78256_a(text),
                y + 4, colour);
    }

    private void icon(Minecraft mc, ClientStore.Shown s, int x, int y) {
        // The frame and the smaller icon are used only for potion entries when potionFrame is on;
        // every other case draws a full 16 px icon.
        if (s.potion != null && settings.potionFrame) {
            // The effect icon drawn smaller inside the inventory-style frame.
            int frameX = x - 1;
            int frameY = y - 1;
            potionFrame(mc, s.potion, frameX, frameY);
            potionIcon(mc, s.potion, frameX + FRAMED_ICON_INSET, frameY + FRAMED_ICON_INSET, FRAMED_ICON);
        } else {
            plainIcon(mc, s, x, y);
        }
        // Drawn after the icon so the red border lies on top of it.
        if (settings.debuffBorder && HudGroups.harmful(s)) {
            harmfulBorder(x, y);
        }
    }

    private void plainIcon(Minecraft mc, ClientStore.Shown s, int x, int y) {
        if (s.potion != null) {
            potionIcon(mc, s.potion, x, y, ICON);
            return;
        }
        HudDefinition row = s.row;
        if (row.iconItem != null) {
            ItemStack stack = items.computeIfAbsent(row.iconItem + '@' + row.iconMeta, k -> {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(row.iconItem));
                // An unknown item id yields the empty stack, which then falls through to the
                // texture path below.
                return item == null ? ItemStack.field_190927_a : new ItemStack(item, 1, row.iconMeta);
            });
            if (!stack.func_190926_b()) {
                RenderHelper.func_74520_c();
                mc.func_175599_af().func_180450_b(stack, x, y);
                RenderHelper.func_74518_a();
                return;
            }
        }
        // A row with neither a usable item nor a texture shows the generic texture.
        ResourceLocation texture = row.iconTexture != null
                ? new ResourceLocation(row.iconTexture) : GENERIC;
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        GlStateManager.func_179147_l();
        GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        mc.func_110434_K().func_110577_a(texture);
        // The whole texture is drawn as a 16x16 image.
        Gui.func_146110_a(x, y, 0f, 0f, ICON, ICON, 16f, 16f);
        GlStateManager.func_179084_k();
    }

    private static void potionIcon(Minecraft mc, PotionEffect effect, int x, int y, int size) {
        Potion potion = effect.func_188419_a();
        GlStateManager.func_179097_i();
        GlStateManager.func_179094_E();
        // Scale the 18 px icon cell to the requested size and shift it back by the
        // 3 px inset it is drawn at, so the sprite starts at (x, y).
        GlStateManager.func_179109_b(x, y, 0f);
        // For a size of 12 the factor is 12/18, and for 16 it is 16/18.
        GlStateManager.func_179139_a(size / (double) FRAME, size / (double) FRAME, 1.0);
        GlStateManager.func_179109_b(-FRAMED_ICON_INSET, -FRAMED_ICON_INSET, 0f);
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        GlStateManager.func_179141_d();
        GlStateManager.func_179147_l();
        GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        mc.func_110434_K().func_110577_a(GuiContainer.field_147001_a);
        // Icons sit 8 per row starting at v = 198; index 10 gives u = 2 * 18 = 36 and v = 198 + 18
        // = 216.
        if (potion.func_76400_d()) {
            int index = potion.func_76392_e();
            Gui.func_146110_a(FRAMED_ICON_INSET, FRAMED_ICON_INSET,
                    index % 8 * FRAME, 198 + index / 8 * FRAME, FRAME, FRAME, 256f, 256f);
        }
        // The potion's own HUD renderer is called whether or not a sprite was drawn, in the same
        // scaled space at the origin.
        potion.renderHUDEffect(effect, mc.field_71456_v, 0, 0, 0f, 1f);
        // Reset the GL colour so anything drawn after this starts untinted.
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        GlStateManager.func_179084_k();
        GlStateManager.func_179121_F();
        GlStateManager.func_179126_j();
    }

    private static void potionFrame(Minecraft mc, PotionEffect effect, int x, int y) {
        GlStateManager.func_179097_i();
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        GlStateManager.func_179147_l();
        GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        mc.func_110434_K().func_110577_a(GuiContainer.field_147001_a);
        // One of two frame backgrounds is chosen from a flag on the effect.
        int u = effect.func_82720_e() ? 165 : 141;
        int v = 166;
        // Nine-slice: the 24 px source frame (2+20+2) is drawn as 18 px (2+14+2), so the 2 px
        // edges keep their size and only the middle strips stretch.
        int[] from = {0, FRAME_EDGE, 22};
        int[] fromSize = {FRAME_EDGE, 20, FRAME_EDGE};
        int[] to = {0, FRAME_EDGE, FRAME - FRAME_EDGE};
        int[] toSize = {FRAME_EDGE, FRAME - FRAME_EDGE * 2, FRAME_EDGE};
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                Gui.func_152125_a(x + to[col], y + to[row], u + from[col], v + from[row],
                        fromSize[col], fromSize[row], toSize[col], toSize[row], 256f, 256f);
            }
        }
        GlStateManager.func_179084_k();
        GlStateManager.func_179126_j();
    }

    private static void harmfulBorder(int x, int y) {
        GlStateManager.func_179097_i();
        // Four 1 px strips around the icon; the top and bottom strips reach 1 px past each side
        // and so cover the corners.
        Gui.func_73734_a(x - 1, y - 1, x + ICON + 1, y, HARMFUL_BORDER);
        Gui.func_73734_a(x - 1, y + ICON, x + ICON + 1, y + ICON + 1, HARMFUL_BORDER);
        Gui.func_73734_a(x - 1, y, x, y + ICON, HARMFUL_BORDER);
        Gui.func_73734_a(x + ICON, y, x + ICON + 1, y + ICON, HARMFUL_BORDER);
        GlStateManager.func_179126_j();
    }

    /**
     * Resets lighting, colour and blend after drawing; unlike prepareState it also re-enables
     * alpha and turns blending off.
     */
    static void restoreState() {
        RenderHelper.func_74518_a();
        GlStateManager.func_179140_f();
        GlStateManager.func_179141_d();
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
    }

    static void prepareState() {
        RenderHelper.func_74518_a();
        GlStateManager.func_179140_f();
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
    }
}
