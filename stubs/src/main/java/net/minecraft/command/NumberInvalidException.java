// Stand-in for net.minecraft.command.NumberInvalidException: a number argument that is malformed or out of bounds.
package net.minecraft.command;

public class NumberInvalidException extends CommandException {
    public NumberInvalidException(String message, Object... replacements) { super(message, replacements); }
}
