package com.veldemex.statusworks.client;

import com.veldemex.statusworks.client.ClientStore.Shown;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainerCreative;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Draws the effect list, either as named rows or as an icon grid. Each group is capped and the
 * entries beyond the cap are summed up in a "+N" tag. The regions drawn are returned so a click
 * can be attributed to an entry.
 */
public final class HudRenderer {

    /**
     * An occupied region and what is inside it, top-left and in unscaled screen pixels.
     * {@code shown} is null on the "+N" tag, whose {@code rest} then lists the omitted entries.
     */
    static final class Hit {
        final int x;
        final int y;
        final int width;
        final int height;
        @Nullable final Shown shown;
        final List<Shown> rest;

        Hit(final int x, final int y, final int width, final int height,
            @Nullable final Shown shown, final List<Shown> rest) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.shown = shown;
            this.rest = rest;
        }

        /** Whether the point (unscaled screen pixels) falls inside this region. */
        boolean contains(final int px, final int py) {
            // Half-open on the right and bottom edges, so two regions that share an edge never
            // both claim the same point.
            return px >= x && px < x + width && py >= y && py < y + height;
        }
    }

    private final ClientStore store;
    private final ClientSettings settings;
    private final PotionEntries potions;
    private final EntryRows rows;

    HudRenderer(final ClientStore store, final ClientSettings settings) {
        this.store = store;
        this.settings = settings;
        this.potions = new PotionEntries(settings);
        this.rows = new EntryRows(settings);
    }

    /** Cancels vanilla's potion icons while the Statusworks list shows the potion effects. */
    @SubscribeEvent
    public void onOverlayPre(final RenderGameOverlayEvent.Pre event) {
        // This uses the same test as the potion entries added in draw, so vanilla's icons are
        // hidden only while this list would draw the effects.
        if (event.getType() == RenderGameOverlayEvent.ElementType.POTION_ICONS
            && showsPotions(settings, Minecraft.func_71410_x())) {
            event.setCanceled(true);
        }
    }

    /** Whether the in-game list is on, includes potion effects and the HUD is visible. */
    static boolean showsPotions(final ClientSettings settings, final Minecraft mc) {
        return settings.hudEnabled && settings.potionEffects && hudVisible(mc);
    }

    /** Whether the HUD is visible: the GUI is not hidden and the debug screen is closed. */
    static boolean hudVisible(final Minecraft mc) {
        return !mc.field_71474_y.field_74319_N && !mc.field_71474_y.field_74330_P;
    }

    /** Whether an inventory screen is open, the plain inventory or the creative one. */
    static boolean inventoryOpen(final GuiScreen screen) {
        return screen instanceof GuiInventory || screen instanceof GuiContainerCreative;
    }

    @SubscribeEvent
    public void onOverlay(final RenderGameOverlayEvent.Post event) {
        final Minecraft mc = Minecraft.func_71410_x();
        // Draws once per frame, after the whole vanilla overlay. Nothing is drawn without a
        // player, with the HUD hidden, or while an inventory screen is open.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL || mc.field_71439_g == null
            || !hudVisible(mc) || inventoryOpen(mc.field_71462_r)) {
            return;
        }
        draw(mc, event.getResolution().func_78326_a(), event.getResolution().func_78328_b());
    }

    /** Draws the list, returning the regions occupied so a click can be attributed to an entry. */
    List<Hit> draw(final Minecraft mc, final int screenWidth, final int screenHeight) {
        final List<Hit> hits = new ArrayList<>();
        if (!settings.hudEnabled) {
            return hits;
        }
        // The list returned by store.shown() is extended in place, so it must be one this call may
        // modify. Potion entries always follow the store's entries in the order passed to
        // HudGroups.
        final List<Shown> all = store.shown();
        all.addAll(potions.shown(mc));
        final List<HudGroups.Group> groups = HudGroups.groups(all, settings.maxEntries,
            settings.separateDebuffs);
        // Returning here leaves the GL state untouched, so the push and pop below only happen when
        // something is drawn.
        if (groups.isEmpty()) {
            return hits;
        }

        final double scale = settings.scale;
        // Everything below is drawn in the scaled space. At scale 0.5, a screen 480 wide spans 960
        // scaled units. The pop at the end must pair with this push.
        GlStateManager.func_179094_E();
        GlStateManager.func_179139_a(scale, scale, 1.0D);
        EntryRows.prepareState();
        if (settings.showNames) {
            drawLists(mc, screenWidth, screenHeight, groups, scale, hits);
        } else {
            drawGrids(mc, screenWidth, screenHeight, groups, scale, hits);
        }
        // State is restored before the matrix is popped, in the reverse order of setup.
        EntryRows.restoreState();
        GlStateManager.func_179121_F();
        return hits;
    }

    private void drawLists(final Minecraft mc, final int screenWidth, final int screenHeight,
        final List<HudGroups.Group> groups, final double scale, final List<Hit> hits) {
        final int[] widths = new int[groups.size()];
        final int[] heights = new int[groups.size()];
        for (int g = 0; g < groups.size(); g++) {
            final HudGroups.Group group = groups.get(g);
            // The group is as wide as its widest row or as the "+N" text after its 20-pixel
            // indent, whichever is larger. Rows are 18 high and the tag 10, so 3 rows plus a tag
            // are 64 high.
            widths[g] = Math.max(EntryRows.width(mc, group.drawn),
                EntryRows.TEXT_X + mc.field_71466_p.func_78256_a(group.more));
            heights[g] = group.drawn.size() * EntryRows.ROW_HEIGHT
                + (group.more.isEmpty() ? 0 : 10);
        }
        // at[0] holds each group's x and at[1] its y, indexed like groups.
        final int[][] at = origins(screenWidth, screenHeight, scale, widths, heights);
        for (int g = 0; g < groups.size(); g++) {
            drawList(mc, groups.get(g), at[0][g], at[1][g], widths[g], scale, hits);
        }
    }

    private void drawList(final Minecraft mc, final HudGroups.Group group, final int x, final int y,
        final int width, final double scale, final List<Hit> hits) {
        final List<Shown> drawn = group.drawn;
        final String more = group.more;
        final boolean upward = HudLayout.upward(settings.anchor, settings.rowDirection);
        final boolean fromRight = HudLayout.listFromRight(settings.anchor);
        final int moreHeight = more.isEmpty() ? 0 : 10;
        for (int i = 0; i < drawn.size(); i++) {
            // The tag's height is passed so that an upward list leaves room for it.
            final int rowY = HudLayout.listRowY(y, i, drawn.size(), EntryRows.ROW_HEIGHT,
                moreHeight, upward);
            if (fromRight) {
                rows.drawFromRight(mc, drawn.get(i), x + width, rowY);
            } else {
                rows.draw(mc, drawn.get(i), x, rowY);
            }
            // The region covers the whole group width, not just the drawn text, so a click
            // anywhere on the row counts.
            hits.add(hit(x, rowY, width, EntryRows.ROW_HEIGHT, scale, drawn.get(i),
                Collections.emptyList()));
        }
        if (!more.isEmpty()) {
            final int moreY = HudLayout.listMoreY(y, drawn.size(), EntryRows.ROW_HEIGHT, upward);
            // Right-aligned when the list grows from the right.
            final int moreX = fromRight ? x + width - EntryRows.TEXT_X - mc.field_71466_p.func_78256_a(more)
                : x + EntryRows.TEXT_X;
            mc.field_71466_p.func_175063_a(more, moreX, moreY, 0xFFFFFF);
            // The tag's region has no entry of its own and carries the omitted entries instead.
            hits.add(hit(x, moreY, width, 10, scale, null, group.rest));
        }
    }

    private void drawGrids(final Minecraft mc, final int screenWidth, final int screenHeight,
        final List<HudGroups.Group> groups, final double scale, final List<Hit> hits) {
        final EntryRows.Style style =
            new EntryRows.Style(settings.textScale, settings.shortTime);

        // One cell size for every group.
        int cellWidth = 0;
        int cellHeight = 0;
        for (final HudGroups.Group group : groups) {
            cellWidth = Math.max(cellWidth,
                EntryRows.cellWidth(mc, group.drawn, group.more, style));
            cellHeight = Math.max(cellHeight, EntryRows.cellHeight(group.drawn, style));
        }

        // At least one per row, even when the setting is zero or negative.
        final int perRow = Math.max(1, settings.iconsPerRow);
        final int[] widths = new int[groups.size()];
        final int[] heights = new int[groups.size()];
        for (int g = 0; g < groups.size(); g++) {
            // The cell count includes the "+N" tag, so the tag gets a slot of its own in the size.
            final int cells = cells(groups.get(g));
            widths[g] = HudLayout.gridColumns(cells, perRow) * cellWidth;
            heights[g] = HudLayout.gridRows(cells, perRow) * cellHeight;
        }
        final int[][] at = origins(screenWidth, screenHeight, scale, widths, heights);
        for (int g = 0; g < groups.size(); g++) {
            drawGrid(mc, groups.get(g), at[0][g], at[1][g], cellWidth, cellHeight, style, scale,
                hits);
        }
    }

    /** Effective entries in a group: the drawn ones plus the "+N" tag when entries are hidden. */
    private static int cells(final HudGroups.Group group) {
        return group.drawn.size() + (group.more.isEmpty() ? 0 : 1);
    }

    private void drawGrid(final Minecraft mc, final HudGroups.Group group, final int x0,
        final int y0, final int cellWidth, final int cellHeight, final EntryRows.Style style,
        final double scale, final List<Hit> hits) {
        final int cells = cells(group);
        // This clamp must stay the same as the one in drawGrids, or the grid would not match the
        // size it was given.
        final int perRow = Math.max(1, settings.iconsPerRow);
        final int columns = HudLayout.gridColumns(cells, perRow);
        final int gridRows = HudLayout.gridRows(cells, perRow);
        final boolean rightToLeft = HudLayout.rightToLeft(settings.anchor, settings.entryDirection);
        final boolean upward = HudLayout.upward(settings.anchor, settings.rowDirection);
        // One slot per effective entry, the "+N" tag included, so it keeps its place in the order.
        for (int i = 0; i < cells; i++) {
            final int x = HudLayout.cellX(x0, i, perRow, columns, cellWidth, rightToLeft);
            final int y = HudLayout.cellY(y0, i, perRow, gridRows, cellHeight, upward);
            // Only the one slot past the drawn entries reaches the else branch, and only when the
            // tag is present.
            if (i < group.drawn.size()) {
                rows.drawCell(mc, group.drawn.get(i), x, y, cellWidth, style);
                hits.add(hit(x, y, cellWidth, cellHeight, scale, group.drawn.get(i),
                    Collections.emptyList()));
            } else {
                // The "+N" tag, centred in its cell.
                EntryRows.drawSmall(mc, group.more, x + cellWidth / 2.0D, y + 4,
                    settings.textScale * 1.25, 0xFFFFFF);
                // The whole cell is the region for the hidden entries.
                hits.add(hit(x, y, cellWidth, cellHeight, scale, null, group.rest));
            }
        }
    }

    /** A region in unscaled screen pixels, from a draw origin measured in the scaled space. */
    private static Hit hit(final int x, final int y, final int width, final int height,
        final double scale, @Nullable final Shown shown, final List<Shown> rest) {
        // The position is truncated and the size rounded up, so rounding never makes the region
        // smaller. At scale 1.5, x 10 becomes 15 and width 7 becomes ceil(10.5) = 11.
        return new Hit((int) (x * scale), (int) (y * scale),
            (int) Math.ceil(width * scale), (int) Math.ceil(height * scale), shown, rest);
    }

    /** Group origins in the scaled space, converted from the unscaled screen offset. */
    private int[][] origins(final int screenWidth, final int screenHeight, final double scale,
        final int[] widths, final int[] heights) {
        // The screen size and offsets are divided by the scale, so after the GL scale the list
        // lands at the configured offset in real pixels. An offset of 4 at scale 2 becomes 2
        // scaled units, which is 4 pixels.
        return HudLayout.groupOrigins(settings.anchor, screenWidth / scale, screenHeight / scale,
            settings.offsetX / scale, settings.offsetY / scale, widths, heights);
    }
}
