package com.veldemex.statusworks.core.lifecycle;

import com.veldemex.statusworks.core.contribution.ContributionManager;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.mark.MarkStore;
import com.veldemex.statusworks.core.rule.DeathRules;
import com.veldemex.statusworks.core.rule.StatusRules;
import com.veldemex.statusworks.core.state.CooldownOperations;
import com.veldemex.statusworks.core.state.EntityState;
import com.veldemex.statusworks.core.state.EntityStateCodec;
import com.veldemex.statusworks.core.state.PoolOperations;
import com.veldemex.statusworks.core.state.StatusOperations;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Death and player-clone handling: applying death rules at the death instant, and copying state onto a player clone.
 * Client copies are skipped throughout.
 */
public final class DeathAndClone {

    private final StatusOperations statuses;
    private final PoolOperations pools;
    private final CooldownOperations cooldowns;
    private final MarkStore marks;
    private final ContributionManager contributions;
    private final EntityStateCodec codec;
    private final DefinitionRegistry registry;

    public DeathAndClone(
            StatusOperations statuses,
            PoolOperations pools,
            CooldownOperations cooldowns,
            MarkStore marks,
            ContributionManager contributions,
            EntityStateCodec codec,
            DefinitionRegistry registry
    ) {
        this.statuses = statuses;
        this.pools = pools;
        this.cooldowns = cooldowns;
        this.marks = marks;
        this.contributions = contributions;
        this.codec = codec;
        this.registry = registry;
    }

    /** Death handling at priority LOWEST; cancelled events are ignored. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDeath(LivingDeathEvent event) {
        EntityLivingBase entity = event.getEntityLiving();
        // Cancelled deaths and client-side copies stop here, before marks are touched.
        if (event.isCanceled() || entity.field_70170_p.field_72995_K) return;
        EntityState state = entity.getCapability(EntityState.CAPABILITY, null);
        // The three end-on-death passes run only when there is non-empty state. Marks below run
        // either way.
        if (state != null && !state.isEmpty()) {
            boolean player = entity instanceof EntityPlayer;
            // Statuses first, then pools, then cooldowns.
            statuses.endOnDeath(entity, state, player);
            // Pools end after statuses have already ended on the same state.
            pools.endOnDeath(entity, state, player);
            cooldowns.endOnDeath(entity, state, player);
        }
        marks.onDeath(entity);
    }

    /** Player clone: retire the old body, copy slots rule by rule, carry the contribution. */
    @SubscribeEvent
    public void onClone(PlayerEvent.Clone event) {
        EntityPlayer original = event.getOriginal();
        EntityPlayer clone = event.getEntityPlayer();
        if (clone.field_70170_p.field_72995_K) return;

        // The original body's contribution and residency end before anything copies.
        contributions.retire(original);
        EntityState from = original.getCapability(EntityState.CAPABILITY, null);
        // The residency flag is cleared before the early returns below, so the old body is marked
        // out of world even when nothing is copied.
        if (from != null) from.setInWorld(false);

        // Copy only when there is something to save or data held from a newer format.
        EntityState to = clone.getCapability(EntityState.CAPABILITY, null);
        // A missing capability on either side ends handling here, after retirement. afterClone is
        // then never called.
        if (from == null || to == null) return;
        // Nothing to save and no newer-format data also return before afterClone, so no
        // contribution is carried over in that case.
        if (from.hasNothingToSave() && from.newerFormat() == null) return;

        // The whole state is copied through a write/read round trip, then every slot whose rule does not carry it
        // across this clone is removed.
        codec.read(to, codec.write(from));
        for (EntityState.StatusSlot slot : to.statuses()) {
            DefinitionRegistry.Entry entry = registry.status(slot.id);
            // A slot whose id is no longer registered is always removed. Statuses are judged on
            // their whole definition, while pools and cooldowns are judged only on their death
            // rule.
            if (entry == null || !StatusRules.copiedOnClone(entry.definition(), event.isWasDeath())) {
                to.removeStatus(slot.id);
            }
        }
        for (EntityState.PoolSlot slot : to.pools()) {
            DefinitionRegistry.PoolEntry entry = registry.pool(slot.id);
            if (entry == null || !DeathRules.copiedOnClone(entry.definition().deathRule(), event.isWasDeath())) {
                to.removePool(slot.id);
            }
        }
        for (EntityState.CooldownSlot slot : to.cooldowns()) {
            DefinitionRegistry.CooldownEntry entry = registry.cooldown(slot.id);
            if (entry == null || !DeathRules.copiedOnClone(entry.definition().deathRule(), event.isWasDeath())) {
                to.removeCooldown(slot.id);
            }
        }
        // This receives the state after the uncopied slots have been removed.
        contributions.afterClone(original, clone, to, event.isWasDeath());
    }
}
