package com.veldemex.statusworks.core.lifecycle;

import java.util.function.BiConsumer;

import net.minecraft.entity.Entity;
import net.minecraft.world.IWorldEventListener;
import net.minecraft.world.World;

/**
 * World event listener that hands every entity the world removes, with that world, to the given callback; the other
 * listener calls do nothing.
 */
final class WorldRemovalListener implements IWorldEventListener
{
    private final World world;
    private final BiConsumer<World, Entity> onRemoved;

    WorldRemovalListener(World world, BiConsumer<World, Entity> onRemoved)
    {
        this.world = world;
        this.onRemoved = onRemoved;
    }

    @Override
    public void func_72703_a(Entity entity)
    {
    }

    @Override
    public void func_72709_b(Entity entity)
    {
        onRemoved.accept(world, entity);
    }
}
