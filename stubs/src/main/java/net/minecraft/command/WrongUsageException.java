// Stand-in for net.minecraft.command.WrongUsageException: a command failure whose message is the usage text.
package net.minecraft.command;

public class WrongUsageException extends CommandException {
    public WrongUsageException(String message, Object... replacements) { super(message, replacements); }
}
