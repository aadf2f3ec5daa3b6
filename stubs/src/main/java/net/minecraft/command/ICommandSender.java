// Stand-in for net.minecraft.command.ICommandSender: who runs a command and receives its replies.
package net.minecraft.command;

import net.minecraft.util.text.ITextComponent;

public interface ICommandSender {
    /** getName. */
    String func_70005_c_();

    /** sendMessage: a reply to this sender; does nothing unless the sender overrides it. */
    default void func_145747_a(ITextComponent component) {}

    /** Whether this sender may run a command needing the given permission level (operators: up to 4). */
    default boolean canUseCommand(int permLevel, String commandName) { return permLevel <= 0; }
}
