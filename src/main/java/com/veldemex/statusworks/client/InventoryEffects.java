package com.veldemex.statusworks.client;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.InventoryEffectRenderer;
import net.minecraftforge.client.event.GuiContainerEvent;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.fml.common.ObfuscationReflectionHelper;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import org.apache.logging.log4j.Logger;

/**
 * Hides vanilla's potion list on an open inventory while the Statusworks list shows the
 * effects. The screen shift is cancelled through its event; the list itself is switched off
 * through the renderer's effect flag, reached by reflection.
 *
 * If the field cannot be found the vanilla list simply shows as usual.
 */
public final class InventoryEffects {

    private static final String SRG_FIELD = "field_147045_u";

    private final ClientSettings settings;
    private final Logger logger;
    /** Resolved once and cached. */
    @Nullable
    private Field field;
    /** Set after a failure, so the lookup is never retried. */
    private boolean unavailable;

    InventoryEffects(final ClientSettings settings, final Logger logger) {
        this.settings = settings;
        this.logger = logger;
    }

    /** Whether vanilla's list is to be hidden on this screen. */
    private boolean hiding(final GuiScreen screen) {
        return settings.hideInventoryEffects && HudRenderer.inventoryOpen(screen)
            && HudRenderer.showsPotions(settings, Minecraft.func_71410_x());
    }

    @SubscribeEvent
    public void onShift(final GuiScreenEvent.PotionShiftEvent event) {
        // This uses the same test as the foreground pass, so the screen stays unshifted exactly
        // when the list is hidden.
        if (hiding(event.getGui())) {
            event.setCanceled(true);
        }
    }

    /** Clears the screen's effect flag in its foreground pass, so the list is not drawn. */
    @SubscribeEvent
    public void onForeground(final GuiContainerEvent.DrawForeground event) {
        if (!hiding(event.getGuiContainer())) {
            return;
        }
        // Null after a failed lookup or write, and from then on for this instance.
        final Field f = field();
        if (f == null) {
            return;
        }
        try {
            // The flag is cleared on each foreground pass, on whichever container screen is drawn.
            f.setBoolean(event.getGuiContainer(), false);
        } catch (final IllegalAccessException failure) {
            // After a failed write the field is dropped and never looked up again, so the warning
            // is logged once.
            unavailable = true;
            field = null;
            logger.warn("Statusworks cannot hide vanilla's inventory effect list;"
                + " it shows as usual.", failure);
        }
    }

    @Nullable
    private Field field() {
        // The lookup runs at most once while it fails. A failure sets unavailable, so the warning
        // is logged once and field stays null.
        if (field == null && !unavailable) {
            try {
                field = ObfuscationReflectionHelper.findField(InventoryEffectRenderer.class,
                    SRG_FIELD);
            } catch (final RuntimeException failure) {
                unavailable = true;
                logger.warn("Statusworks cannot hide vanilla's inventory effect list;"
                    + " it shows as usual.", failure);
            }
        }
        return field;
    }
}
