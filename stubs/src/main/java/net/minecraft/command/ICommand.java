// Stand-in for net.minecraft.command.ICommand: a named command with usage, execution, permission and completion.
package net.minecraft.command;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

/**
 * Unlike Minecraft's, this neither extends Comparable nor has isUsernameIndex.
 */
public interface ICommand {
    /** getName. */
    String func_71517_b();

    /** getUsage. */
    String func_71518_a(ICommandSender sender);

    /** execute. */
    void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException;

    /** getTabCompletions. */
    List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos);

    List<String> getAliases();

    boolean checkPermission(MinecraftServer server, ICommandSender sender);
}
