package com.veldemex.statusworks.client;

import com.veldemex.statusworks.network.HudDefinition;
import com.veldemex.statusworks.network.HudEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.resources.I18n;
import net.minecraftforge.client.event.GuiContainerEvent;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.fml.client.config.GuiUtils;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * The other half of the view: hovering an icon while an inventory is open shows a
 * tooltip with what vanilla cannot tell - who applied it, the full time, what the
 * kind means.
 *
 * <p>The HUD is drawn in the container's foreground pass, which also collects the
 * hit areas; the tooltip is drawn from {@code DrawScreenEvent.Post}. When the
 * foreground pass did not draw, that second pass lays the HUD out itself.</p>
 */
public final class DetailView {
    private final HudRenderer hud;
    private final PotionDetails potionDetails;

    /**
     * Hits from the foreground pass are held only until the Post event of the same frame.
     */
    private List<HudRenderer.Hit> hits = Collections.emptyList();
    private boolean drawnInForeground;

    DetailView(HudRenderer hud, PotionDetails potionDetails) {
        this.hud = hud;
        this.potionDetails = potionDetails;
    }

    @SubscribeEvent
    public void onForeground(GuiContainerEvent.DrawForeground event) {
        // Cleared first, so a frame that returns early never leaves an earlier frame's hits
        // behind.
        this.hits = Collections.emptyList();
        GuiContainer gui = event.getGuiContainer();
        Minecraft mc = Minecraft.func_71410_x();
        if (!HudRenderer.inventoryOpen(gui) || !HudRenderer.hudVisible(mc)) {
            return;
        }
        GlStateManager.func_179094_E();
        // The foreground pass is shifted to the container's corner. Shifting back makes the HUD
        // draw in screen coordinates, which the mouse position in Post also uses.
        GlStateManager.func_179109_b(-gui.getGuiLeft(), -gui.getGuiTop(), 0.0F);
        this.hits = this.hud.draw(mc, gui.field_146294_l, gui.field_146295_m);
        GlStateManager.func_179121_F();
        this.drawnInForeground = true;
        // Restore the GUI item lighting and a plain color for the rest of the foreground.
        RenderHelper.func_74520_c();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

    @SubscribeEvent
    public void onDrawn(GuiScreenEvent.DrawScreenEvent.Post event) {
        GuiScreen gui = event.getGui();
        Minecraft mc = Minecraft.func_71410_x();
        // Taken and cleared before any early return, so the next frame starts without this frame's
        // hits.
        List<HudRenderer.Hit> drawn = this.hits;
        boolean foreground = this.drawnInForeground;
        this.hits = Collections.emptyList();
        this.drawnInForeground = false;
        if (!HudRenderer.inventoryOpen(gui) || !HudRenderer.hudVisible(mc)) {
            return;
        }
        if (!foreground) {
            // Nothing was drawn in the foreground pass; draw now and collect the hits.
            drawn = this.hud.draw(mc, gui.field_146294_l, gui.field_146295_m);
        }
        for (HudRenderer.Hit h : drawn) {
            // The first hit that contains the mouse wins, and only one tooltip is drawn.
            if (h.contains(event.getMouseX(), event.getMouseY())) {
                // A hit without a shown row is the "+N" icon, which lists the names of the rows it
                // hides.
                List<String> lines = h.shown != null ? tooltip(h.shown) : names(h.rest);
                GuiUtils.drawHoveringText(lines, event.getMouseX(), event.getMouseY(), gui.field_146294_l,
                        gui.field_146295_m, -1, mc.field_71466_p);
                return;
            }
        }
    }

    /** The "+N" icon shows which rows it stands for, by name; their details are one hover each. */
    private static List<String> names(List<ClientStore.Shown> rest) {
        List<String> lines = new ArrayList<>(rest.size());
        for (ClientStore.Shown s : rest) {
            lines.add(EntryRows.title(s));
        }
        return lines;
    }

    private List<String> tooltip(ClientStore.Shown s) {
        HudDefinition row = s.row;
        List<String> lines = new ArrayList<>();
        lines.add(EntryRows.title(s));
        if (HudGroups.harmful(s)) {
            lines.add("\u00a7c" + I18n.func_135052_a("statusworks.detail.harmful"));
        }
        if (s.potion != null) {
            lines.addAll(this.potionDetails.lines(s.potion));
        } else if (row.description != null) {
            lines.add("\u00a77" + (row.descriptionIsKey ? I18n.func_135052_a(row.description) : row.description));
        }
        // A pool's amount is listed only when the row asks for it.
        if (row.kind == HudDefinition.POOL && row.showAmount) {
            lines.add("\u00a7f" + HudText.amount(s.entry.amount, s.entry.capacity, row.decimals));
        }
        // A negative remaining time means the entry has no time to show.
        if (s.remaining >= 0) {
            lines.add("\u00a7e" + HudText.fullTime(s.remaining));
        }
        lines.add("\u00a77" + I18n.func_135052_a("statusworks.timer." + row.timerMode));
        // A mark seen from its source names the target, and from any other side names the source.
        if (row.kind == HudDefinition.MARK && s.entry.other != null) {
            lines.add("\u00a77" + I18n.func_135052_a(s.entry.side == HudEntry.MARK_SOURCE ? "statusworks.detail.target"
                    : "statusworks.detail.source", s.entry.other));
            if (!s.entry.active) {
                lines.add("\u00a77" + I18n.func_135052_a("statusworks.detail.inactive"));
            }
        }
        for (int i = 0; i < s.entry.groups.size(); i++) {
            HudEntry.Group g = s.entry.groups.get(i);
            String who = g.source.isEmpty() ? I18n.func_135052_a("statusworks.detail.nosource") : g.source;
            // groupRemaining is aligned with groups by index, with elapsed time already taken off.
            String time = HudText.fullTime(s.groupRemaining.get(i));
            lines.add("\u00a77" + I18n.func_135052_a("statusworks.detail.group", who, g.count, time));
        }
        return lines;
    }
}
