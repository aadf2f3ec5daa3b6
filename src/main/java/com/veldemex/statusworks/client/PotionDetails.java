/*
 * Builds the description lines shown for one potion effect. The first line, when present, comes
 * from EffectDescriptions, looked up by the potion's registry id and name against the player's
 * configured descriptions, with the loaded language as the source of text. The DetailLines runner
 * then hands the effect and that starting list to each registered provider through CALL. Provider
 * failures go only to the log, through the report passed to the runner.
 */
package com.veldemex.statusworks.client;

import com.veldemex.statusworks.api.client.PotionDetailProvider;
import com.veldemex.statusworks.api.client.StatusworksClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.I18n;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ResourceLocation;

import org.apache.logging.log4j.Logger;

/**
 * Description lines for a potion effect: the configured description first, when there is one,
 * then the lines added by the registered detail providers.
 */
final class PotionDetails {

    /** Description lookups in the loaded language. */
    private static final EffectDescriptions.Table LANGUAGE = new EffectDescriptions.Table() {
        @Override
        public boolean has(final String key) {
            // True only when the loaded language has a translation for the key.
            return I18n.func_188566_a(key);
        }

        @Override
        public String text(final String key) {
            return I18n.func_135052_a(key);
        }
    };

    /** Hands an effect to one detail provider. */
    private static final DetailLines.Call<PotionDetailProvider, PotionEffect> CALL
        = new DetailLines.Call<PotionDetailProvider, PotionEffect>() {
            @Override
            public void call(final PotionDetailProvider provider, final PotionEffect effect,
                             final List<String> lines) {
                provider.addLines(effect, lines);
            }
        };

    private final ClientSettings settings;
    private final DetailLines runner;

    PotionDetails(final ClientSettings settings, final Logger logger) {
        this.settings = settings;
        // The report only writes to the log. When each method is called is decided by DetailLines.
        this.runner = new DetailLines(new DetailLines.Report() {
            @Override
            public void firstFailure(final Object provider, final Throwable error) {
                logger.error("Statusworks: potion detail provider {}"
                    + " failed; it is switched off after 10 failures in a row",
                    provider.getClass().getName(), error);
            }

            @Override
            public void switchedOff(final Object provider) {
                logger.warn("Statusworks: potion detail provider {}"
                    + " failed 10 times in a row and is switched off until restart",
                    provider.getClass().getName());
            }
        });
    }

    /** The lines to show, configured description first. */
    List<String> lines(final PotionEffect effect) {
        final List<String> start = new ArrayList<>();
        final Potion potion = effect.func_188419_a();
        final ResourceLocation id = potion.getRegistryName();
        // An effect without a registry name gets no configured description, but the providers
        // still run on an empty list.
        if (id != null) {
            final String description = EffectDescriptions.text(settings.potionDescriptions,
                id.toString(), potion.func_76393_a(), LANGUAGE);
            if (description != null) {
                start.add(description);
            }
        }
        // The provider list is fetched on every call, so providers registered after construction
        // are included.
        return runner.run(effect, start, StatusworksClient.potionDetailProviders(), CALL);
    }
}
