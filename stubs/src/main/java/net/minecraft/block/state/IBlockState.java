// Stand-in for net.minecraft.block.state.IBlockState: a block's state (the mod only names the type).
package net.minecraft.block.state;

public interface IBlockState {
}
