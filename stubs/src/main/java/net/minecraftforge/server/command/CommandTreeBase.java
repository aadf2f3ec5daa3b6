// Stand-in for net.minecraftforge.server.command.CommandTreeBase: a command that dispatches its first argument to subcommands.
package net.minecraftforge.server.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;

public abstract class CommandTreeBase extends CommandBase {
    private final Map<String, ICommand> commandMap = new LinkedHashMap<String, ICommand>();
    private final List<ICommand> subCommands = new ArrayList<ICommand>();

    public void addSubcommand(ICommand command) {
        subCommands.add(command);
        commandMap.put(command.func_71517_b(), command);
        for (String alias : command.getAliases()) commandMap.put(alias, command);
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Forge lists the subcommands the sender may use: as a message when none is given, in the error for an unknown one.
        if (args.length < 1) {
            // Forge sends a translated message with the list as its argument; here it is plain
            // text: the key, then the list in brackets.
            sender.func_145747_a(new TextComponentString("commands.tree_base.available_subcommands [" + available(server, sender) + "]"));
            return;
        }
        ICommand command = commandMap.get(args[0]);
        if (command == null) throw new CommandException("commands.tree_base.invalid_cmd.list", args[0], available(server, sender));
        if (!command.checkPermission(server, sender)) throw new CommandException("commands.generic.permission");
        command.func_184881_a(server, sender, Arrays.copyOfRange(args, 1, args.length));
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        if (args.length <= 1) {
            List<String> names = new ArrayList<String>();
            for (ICommand command : subCommands) if (command.checkPermission(server, sender)) names.add(command.func_71517_b());
            Collections.sort(names);
            return func_175762_a(args, names);
        }
        ICommand command = commandMap.get(args[0]);
        if (command == null || !command.checkPermission(server, sender)) return Collections.emptyList();
        return command.func_184883_a(server, sender, Arrays.copyOfRange(args, 1, args.length), targetPos);
    }

    /** The names of the subcommands the sender may use, joined as "a, b and c". */
    private String available(MinecraftServer server, ICommandSender sender) {
        List<String> names = new ArrayList<String>();
        for (ICommand command : subCommands) if (command.checkPermission(server, sender)) names.add(command.func_71517_b());
        if (names.size() < 2) return String.join("", names);
        return String.join(", ", names.subList(0, names.size() - 1)) + " and " + names.get(names.size() - 1);
    }
}
