// Stand-in for net.minecraft.util.EnumFacing: the six block faces (the mod passes only null).
package net.minecraft.util;

public enum EnumFacing {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
