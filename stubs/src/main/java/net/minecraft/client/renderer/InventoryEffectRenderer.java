// Stand-in for net.minecraft.client.renderer.InventoryEffectRenderer: a container screen that lists the player's active effects at its left while field_147045_u is set.
package net.minecraft.client.renderer;

import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.resources.I18n;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class InventoryEffectRenderer extends GuiContainer {
    /** hasActivePotionEffects: whether the effect list is drawn. */
    protected boolean field_147045_u;

    @Override
    public void initGui() {
        super.initGui();
        updateActivePotionEffects();
    }

    @Override
    public void updateScreen() {
        updateActivePotionEffects();
    }

    /** Shifts the screen right (unless PotionShiftEvent is cancelled) and turns the list on while effects are active. */
    protected void updateActivePotionEffects() {
        guiLeft = (field_146294_l - xSize) / 2;
        // Any active effect turns the list on here; Minecraft's counts only effects whose potion's
        // shouldRender returns true.
        field_147045_u = mc.field_71439_g != null && !mc.field_71439_g.func_70651_bq().isEmpty();
        if (field_147045_u && !MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.PotionShiftEvent(this))) {
            guiLeft = 160 + (field_146294_l - xSize - 200) / 2;
        }
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        super.drawScreen(mouseX, mouseY, partialTicks);
        if (field_147045_u) {
            drawActivePotionEffects();
        }
    }

    /** Vanilla's list: a 140x32 panel per effect with icon, name (and level) and time, left of the container. */
    private void drawActivePotionEffects() {
        if (mc.field_71439_g == null) {
            return;
        }
        Collection<PotionEffect> active = mc.field_71439_g.func_70651_bq();
        if (active.isEmpty()) {
            return;
        }
        int x = guiLeft - 124;
        int y = guiTop;
        int step = active.size() > 5 ? 132 / (active.size() - 1) : 33;
        List<PotionEffect> sorted = Ordering.natural().sortedCopy(active);
        // Every effect is drawn here; Minecraft's skips those whose shouldRender is false and lets
        // a potion add its own drawing through renderInventoryEffect.
        for (PotionEffect effect : sorted) {
            Potion potion = effect.func_188419_a();
            mc.func_110434_K().func_110577_a(field_147001_a);
            Gui.func_146110_a(x, y, 0, 166, 140, 32, 256, 256);
            if (potion.func_76400_d()) {
                int index = potion.func_76392_e();
                Gui.func_146110_a(x + 6, y + 7, index % 8 * 18, 198 + index / 8 * 18, 18, 18, 256, 256);
            }
            String name = I18n.func_135052_a(potion.func_76393_a());
            int level = effect.func_76458_c() + 1;
            if (level >= 2 && level <= 4) {
                name = name + " " + I18n.func_135052_a("enchantment.level." + level);
            }
            mc.field_71466_p.func_175063_a(name, x + 28, y + 6, 0xFFFFFF);
            mc.field_71466_p.func_175063_a(duration(effect), x + 28, y + 16, 0x7F7F7F);
            y += step;
        }
    }

    /** m:ss from the ticks left, or **:** for an endless effect. */
    private static String duration(PotionEffect effect) {
        if (effect.func_100011_g()) {
            return "**:**";
        }
        int seconds = effect.func_76459_b() / 20;
        int minutes = seconds / 60;
        seconds %= 60;
        return minutes + (seconds < 10 ? ":0" : ":") + seconds;
    }
}
