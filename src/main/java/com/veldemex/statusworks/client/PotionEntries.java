package com.veldemex.statusworks.client;

import com.google.common.collect.Ordering;
import com.veldemex.statusworks.client.ClientStore.Shown;
import com.veldemex.statusworks.network.HudDefinition;
import com.veldemex.statusworks.network.HudEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ResourceLocation;

/**
 * The player's vanilla potion effects as ordinary HUD entries, built fresh on each call.
 */
final class PotionEntries {

    /** Timer mode of the potion rows. */
    static final String TIMER_MODE = "potion";

    private final ClientSettings settings;

    PotionEntries(final ClientSettings settings) {
        this.settings = settings;
    }

    /** The player's visible effects as shown entries. */
    List<Shown> shown(final Minecraft mc) {
        if (!settings.potionEffects || mc.field_71439_g == null) {
            return Collections.emptyList();
        }
        final List<Shown> out = new ArrayList<>();
        // Counts down from -1 and only for effects that show, so each potion row from one call
        // gets a distinct negative index.
        int index = -1;
        // Effects in reverse natural order.
        for (final PotionEffect effect : Ordering.natural().reverse()
                .sortedCopy(mc.field_71439_g.func_70651_bq())) {
            final Potion potion = effect.func_188419_a();
            // Effects without a registry name are skipped.
            final ResourceLocation id = potion.getRegistryName();
            if (id != null && PotionRules.shown(potion.shouldRenderHUD(effect),
                    effect.func_188418_e(), settings.hidden.contains(id.toString()),
                    settings.hideInventoryEffects)) {
                // Effects of maximal duration get no countdown.
                final boolean endless = effect.func_100011_g();
                // A client-only row for the effect, indexed downward from -1.
                final HudDefinition row = new HudDefinition(index--, id.toString(),
                    HudDefinition.POTION, potion.func_76393_a(), true, null, false, null,
                    0, null, true, false, true, 0, Integer.MAX_VALUE, 1,
                    endless ? "none" : TIMER_MODE);
                // An endless effect gets -1, which HudText formats as no time.
                final int remaining = PotionRules.remaining(
                    effect.func_76459_b(), endless);
                // The entry key is built from the effect's registry name, so it is the same for
                // that effect on every call.
                final HudEntry entry = new HudEntry("potion|" + id, row.index,
                    HudEntry.OWN, PotionRules.level(effect.func_76458_c()),
                    0.0D, 0.0D, remaining, true, null, Collections.emptyList());
                // The effect itself is kept with the entry, so its details can be looked up later.
                out.add(new Shown(row, entry, remaining, Collections.emptyList(), effect));
            }
        }
        return out;
    }
}
