/*
 * Registers one definition of each Statusworks kind and a custom contribution type, all from the
 * FML pre-initialization handler: a status, a pool, a cooldown and a mark. The pool's contribution
 * names "statusdemo:power", which is the id the anonymous ContributionType returns, and that
 * shared id is what joins the two registrations. The type's callbacks only log. The required-after
 * dependency makes the statusworks mod load ahead of this one, so its API is in place when preInit
 * runs. The tests load this mod beside Statusworks and refer to these ids in their console
 * commands.
 */
package com.example.statusdemo;

import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.api.contribution.ContributionType;
import com.veldemex.statusworks.api.definition.AttributeOperation;
import com.veldemex.statusworks.api.definition.Contribution;
import com.veldemex.statusworks.api.definition.CooldownDefinition;
import com.veldemex.statusworks.api.definition.Direction;
import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.MarkSide;
import com.veldemex.statusworks.api.definition.Particles;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.Presentation;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.api.definition.ValueForm;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** An example mod that uses Statusworks the way another mod would: it registers its definitions in preInit. */
@Mod(modid = "statusdemo", name = "Statusworks example", version = "1.0", dependencies = "required-after:statusworks")
public class ExampleMod {

    /**
     * Shared by the status's onApplied hook and the contribution type's callbacks; the name
     * "statusdemo" tags their lines in the log.
     */
    private static final Logger LOGGER = LogManager.getLogger("statusdemo");

    /**
     * Builds each definition and registers it in turn. The tests name chill, focus, dash and
     * hunted with the statusdemo prefix in their commands, so renaming one here breaks those
     * tests.
     */
    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // A harmful status that slows each stack's holder by 10% and smokes around it.
        StatusworksApi.registerStatus(StatusDefinition.builder("statusdemo:chill")
                .limit(5)
                .defaultDuration(200)
                .expiration("gradual")
                .ownership("per_source")
                .onApplied(context -> LOGGER.info("chill applied: {}", context))
                .contribute(Contribution.attribute("generic.movementSpeed", AttributeOperation.MULTIPLY_TOTAL,
                        ValueForm.PER_STACK, -0.1))
                .presentation(Presentation.builder().name("Chill").harmful()
                        .particles(Particles.builder("snowshovel").perSecond(4).audience("nearby").build())
                        .build())
                .build());
        // A pool that fills by 5 a second and feeds the example's contribution type.
        StatusworksApi.registerPool(PoolDefinition.builder("statusdemo:focus")
                .capacity(100)
                .fixed(Direction.FILL, 5)
                .contribute(Contribution.type("statusdemo:power", ValueForm.PER_AMOUNT, 0.5))
                .presentation(Presentation.builder().name("Focus").showAmount(true).build())
                .build());
        // A cooldown with a default of 100 ticks, shown as Dash. The tests often pass their own
        // length when applying it, such as 1200.
        StatusworksApi.registerCooldown(CooldownDefinition.builder("statusdemo:dash")
                .defaultDuration(100)
                .presentation(Presentation.builder().name("Dash").build())
                .build());
        // A mark the source sets on up to three targets within 32 blocks; each target takes 2 more armor.
        StatusworksApi.registerMark(MarkDefinition.builder("statusdemo:hunted")
                .targetLimit(3)
                .defaultDuration(600)
                .maximumDistance(32)
                .contribute(MarkSide.TARGET, Contribution.attribute("generic.armor", AttributeOperation.ADD,
                        ValueForm.FIXED, 2))
                .presentation(Presentation.builder().name("Hunted").markHud(true, true).build())
                .build());
        // Receives the values that the focus pool contributes under statusdemo:power. The id
        // returned below must equal the one given to Contribution.type above, since that id is
        // what ties them together.
        StatusworksApi.registerContributionType(new ContributionType() {
            @Override
            public String id() {
                return "statusdemo:power";
            }

            @Override
            public boolean appliesTo(EntityLivingBase entity) {
                // Only players take this contribution; any other living entity gets false.
                return entity instanceof EntityPlayer;
            }

            @Override
            public void onValue(EntityLivingBase entity, String target, double value) {
                // Logs each contributed value next to the entity's func_70005_c_ result.
                LOGGER.info("power of {} is {}", entity.func_70005_c_(), value);
            }

            @Override
            public void onEnd(EntityLivingBase entity, String target) {
                // Logs that the contribution has ended for the entity.
                LOGGER.info("power of {} ended", entity.func_70005_c_());
            }
        });
    }
}
