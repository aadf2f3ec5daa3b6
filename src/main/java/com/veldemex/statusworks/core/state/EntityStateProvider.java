/*
 * Gives each living entity its own EntityState, exposed only for EntityState.CAPABILITY, and saves
 * and loads it through the shared codec. Loading first reads the saved tag into the state and then
 * hands the entity and the state to the contribution manager.
 */
package com.veldemex.statusworks.core.state;

import com.veldemex.statusworks.core.contribution.ContributionManager;

import javax.annotation.Nullable;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;

/** Provides the {@link EntityState} capability and its NBT persistence for living entities. */
public final class EntityStateProvider implements ICapabilitySerializable<NBTTagCompound> {

    public static final ResourceLocation KEY = new ResourceLocation("statusworks", "entity_state");

    /**
     * One state is made per provider, and deserializeNBT loads into this same instance.
     */
    private final EntityState state = new EntityState();
    private final EntityStateCodec codec;
    private final ContributionManager contributions;
    private final EntityLivingBase entity;

    public EntityStateProvider(EntityStateCodec codec, ContributionManager contributions,
                               EntityLivingBase entity) {
        this.codec = codec;
        this.contributions = contributions;
        this.entity = entity;
    }

    @Override
    public boolean hasCapability(Capability<?> capability, @Nullable EnumFacing facing) {
        return capability == EntityState.CAPABILITY;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getCapability(Capability<T> capability, @Nullable EnumFacing facing) {
        return capability == EntityState.CAPABILITY ? EntityState.CAPABILITY.cast(state) : null;
    }

    @Override
    public NBTTagCompound serializeNBT() {
        // The result may be an empty compound or a kept newer-format save.
        return codec.write(state);
    }

    @Override
    public void deserializeNBT(NBTTagCompound nbt) {
        codec.read(state, nbt);
        // This must follow codec.read, so that the state passed in already holds the loaded
        // contribution records.
        contributions.restore(entity, state);
    }
}
