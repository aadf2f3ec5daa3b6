// Stand-in for net.minecraft.util.math.BlockPos: an integer block position (the mod only names the type).
package net.minecraft.util.math;

/**
 * This stub holds no coordinates, unlike the real class, which keeps x, y and z.
 */
public class BlockPos {
}
