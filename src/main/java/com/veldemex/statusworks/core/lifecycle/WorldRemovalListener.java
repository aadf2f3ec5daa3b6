/*
 * Adapts Minecraft's world event listener interface to a single callback. Of all its methods, only
 * func_72709_b does anything: it passes the entity it receives to the BiConsumer together with the
 * world this listener was built with. Every other method has an empty body, so block, sound,
 * particle and render events have no effect here. Each instance is bound to one world, and the
 * callback learns which world through its first argument.
 */
package com.veldemex.statusworks.core.lifecycle;

import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IWorldEventListener;
import net.minecraft.world.World;

/**
 * World event listener that hands every entity the world removes, with that world, to the given callback; the other
 * listener calls do nothing.
 */
final class WorldRemovalListener implements IWorldEventListener
{
    /**
     * Kept from construction because func_72709_b receives only the entity, not the world.
     */
    private final World world;
    /**
     * Invoked once per func_72709_b call, with the stored world as the first argument.
     */
    private final BiConsumer<World, Entity> onRemoved;

    WorldRemovalListener(World world, BiConsumer<World, Entity> onRemoved)
    {
        this.world = world;
        this.onRemoved = onRemoved;
    }

    @Override
    public void func_184376_a(World worldIn, BlockPos pos, IBlockState oldState, IBlockState newState, int flags)
    {
    }

    @Override
    public void func_174959_b(BlockPos pos)
    {
    }

    @Override
    public void func_147585_a(int x1, int y1, int z1, int x2, int y2, int z2)
    {
    }

    @Override
    public void func_184375_a(@Nullable EntityPlayer player, SoundEvent sound, SoundCategory category, double x,
            double y, double z, float volume, float pitch)
    {
    }

    @Override
    public void func_184377_a(SoundEvent sound, BlockPos pos)
    {
    }

    @Override
    public void func_180442_a(int particleId, boolean ignoreRange, double x, double y, double z, double xSpeed,
            double ySpeed, double zSpeed, int... parameters)
    {
    }

    @Override
    public void func_190570_a(int id, boolean ignoreRange, boolean minimiseParticleLevel, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed, int... parameters)
    {
    }

    @Override
    public void func_72703_a(Entity entity)
    {
    }

    @Override
    public void func_72709_b(Entity entity)
    {
        // Always forwards the world stored at construction, so the callback never sees a different
        // world from the one this listener was made for.
        onRemoved.accept(world, entity);
    }

    @Override
    public void func_180440_a(int soundId, BlockPos pos, int data)
    {
    }

    @Override
    public void func_180439_a(EntityPlayer player, int type, BlockPos pos, int data)
    {
    }

    @Override
    public void func_180441_b(int breakerId, BlockPos pos, int progress)
    {
    }
}
