// Stand-in for net.minecraft.world.IWorldEventListener: told of each entity a world adds or removes.
package net.minecraft.world;

import net.minecraft.entity.Entity;

public interface IWorldEventListener {
    /** onEntityAdded. */
    void func_72703_a(Entity entity);

    /** onEntityRemoved: death sweep, logout, dimension change, respawn, unload. */
    void func_72709_b(Entity entity);
}
