// Stand-in for net.minecraft.command.CommandException: a command failure with a message key and its arguments.
package net.minecraft.command;

public class CommandException extends Exception {
    private final Object[] errorObjects;

    public CommandException(String message, Object... objects) {
        super(message);
        this.errorObjects = objects;
    }

    public Object[] getErrorObjects() { return errorObjects; }
}
