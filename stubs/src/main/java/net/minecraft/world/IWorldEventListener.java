// Stand-in for net.minecraft.world.IWorldEventListener: the host's whole listener; this world tells only of entities added or removed.
package net.minecraft.world;

import javax.annotation.Nullable;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;

public interface IWorldEventListener {
    /** notifyBlockUpdate. */
    void func_184376_a(World world, BlockPos pos, IBlockState oldState, IBlockState newState, int flags);

    /** notifyLightSet. */
    void func_174959_b(BlockPos pos);

    /** markBlockRangeForRenderUpdate. */
    void func_147585_a(int x1, int y1, int z1, int x2, int y2, int z2);

    /** playSoundToAllNearExcept. */
    void func_184375_a(@Nullable EntityPlayer player, SoundEvent sound, SoundCategory category, double x, double y, double z,
                       float volume, float pitch);

    /** playRecord. */
    void func_184377_a(SoundEvent sound, BlockPos pos);

    /** spawnParticle. */
    void func_180442_a(int particleId, boolean ignoreRange, double x, double y, double z, double xSpeed, double ySpeed,
                       double zSpeed, int... parameters);

    /** spawnParticle, with the minimised particle level. */
    void func_190570_a(int id, boolean ignoreRange, boolean minimiseParticleLevel, double x, double y, double z,
                       double xSpeed, double ySpeed, double zSpeed, int... parameters);

    /** onEntityAdded. */
    void func_72703_a(Entity entity);

    /** onEntityRemoved: death sweep, logout, dimension change, respawn, unload. */
    void func_72709_b(Entity entity);

    /** broadcastSound. */
    void func_180440_a(int soundId, BlockPos pos, int data);

    /** playEvent. */
    void func_180439_a(EntityPlayer player, int type, BlockPos pos, int data);

    /** sendBlockBreakProgress. */
    void func_180441_b(int breakerId, BlockPos pos, int progress);
}
