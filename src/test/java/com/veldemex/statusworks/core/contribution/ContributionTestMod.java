/*
 * Registers in preInit the definitions that ContributionGameTest drives, plus one
 * ContributionGroupType under contribtest:ward. The group type prints every value, end, invalidate
 * and settled signal to standard output so the game tests can match the lines. Two static
 * switches, set by the tests between commands, change how it answers and whether its notices feed
 * the charge pool.
 */
package com.veldemex.statusworks.core.contribution;

import com.veldemex.statusworks.api.StatusworksApi;
import com.veldemex.statusworks.api.contribution.ContributionGroupType;
import com.veldemex.statusworks.api.definition.AttributeOperation;
import com.veldemex.statusworks.api.definition.Contribution;
import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.MarkSide;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.api.definition.ValueForm;

import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;

/**
 * Test mod: max-health statuses, a stepped armor pool kept through death, a mark that speeds its source per target,
 * and a group type that prints its signals.
 */
@Mod(modid = "contribtest", name = "contribution test", version = "1", dependencies = "required-after:statusworks")
public class ContributionTestMod {

    /** Whether the group type refuses to invalidate. */
    public static volatile boolean refuse;
    /** Whether each value notice adds 10 to the notified entity's charge pool. */
    public static volatile boolean feed;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // PER_STACK −4 takes 4 from max health per stack, up to 5 stacks. The keep death rule lets
        // it return after respawn.
        StatusworksApi.registerStatus(StatusDefinition.builder("contribtest:frail").limit(5).defaultDuration(100000)
                .deathRule("keep")
                .contribute(Contribution.attribute("generic.maxHealth", AttributeOperation.ADD, ValueForm.PER_STACK, -4))
                .build());
        // hale's +10 raises max health to 30, the room the game test needs to hold health 30
        // across a reload.
        StatusworksApi.registerStatus(StatusDefinition.builder("contribtest:hale").limit(1).defaultDuration(100000)
                .contribute(Contribution.attribute("generic.maxHealth", AttributeOperation.ADD, ValueForm.FIXED, 10))
                .build());
        // Contributions see the amount in steps of 10 of its capacity of 100: 37 gives armor 4 and
        // ward 40.
        StatusworksApi.registerPool(PoolDefinition.builder("contribtest:charge").capacity(100).updateStep(10)
                .deathRule("keep")
                .contribute(Contribution.attribute("generic.armor", AttributeOperation.ADD, ValueForm.PER_FILL, 10))
                .contribute(Contribution.type("contribtest:ward", ValueForm.PER_AMOUNT, 1))
                .build());
        // Contributes only on the SOURCE side, once per target, up to 3 targets.
        StatusworksApi.registerMark(MarkDefinition.builder("contribtest:tether").targetLimit(3).defaultDuration(100000)
                .contribute(MarkSide.SOURCE, Contribution.attribute("generic.movementSpeed", AttributeOperation.MULTIPLY_BASE,
                        ValueForm.FIXED, 0.5))
                .build());
        StatusworksApi.registerContributionType(new ContributionGroupType() {
            @Override public String id() { return "contribtest:ward"; }
            // Only players get the ward group, so the zombie never receives values and its group
            // is UNAVAILABLE.
            @Override public boolean appliesTo(EntityLivingBase entity) { return entity instanceof EntityPlayer; }
            @Override public void onValue(EntityLivingBase entity, String target, double value) {
                // With feed on, each notice adds 10 to the pool and triggers another pass from
                // inside this one. This is how the test builds a chain longer than eight passes.
                if (feed) StatusworksApi.pools().add(entity, "contribtest:charge", 10);
                // Printing the group too lets tests see its state, such as UPDATING or PENDING, at
                // the moment of the notice.
                System.out.println("ward value " + entity.func_70005_c_() + " " + target + " " + value + " group="
                        + StatusworksApi.contributions().group(entity, "contribtest:ward"));
            }
            @Override public void onEnd(EntityLivingBase entity, String target) {
                System.out.println("ward end " + entity.func_70005_c_() + " " + target);
            }
            @Override public boolean invalidate(EntityLivingBase target) {
                System.out.println("ward invalidate " + target.func_70005_c_() + " refused=" + refuse);
                // Returning false refuses; the test then expects the group FAILED and retried.
                return !refuse;
            }
            @Override public void settled(EntityLivingBase target, Map<String, Double> values) {
                System.out.println("ward settled " + target.func_70005_c_() + " " + values + " group="
                        + StatusworksApi.contributions().group(target, "contribtest:ward"));
            }
        });
    }
}
