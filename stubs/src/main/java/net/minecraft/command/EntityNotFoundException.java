// Stand-in for net.minecraft.command.EntityNotFoundException: a target argument that names no loaded entity.
package net.minecraft.command;

public class EntityNotFoundException extends CommandException {
    public EntityNotFoundException(String message, Object... args) { super(message, args); }
}
