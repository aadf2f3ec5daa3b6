// Stand-in for net.minecraft.command.ServerCommandManager: the server's registry of commands; runs typed command lines.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerCommandManager {
    private static final Logger LOGGER = LogManager.getLogger("ServerCommandManager");
    private final Map<String, ICommand> commands = new LinkedHashMap<String, ICommand>();
    private final MinecraftServer server;

    /**
     * Starts with no commands; Minecraft's registers the vanilla commands here.
     */
    public ServerCommandManager(MinecraftServer server) { this.server = server; }

    public ICommand registerCommand(ICommand command) {
        commands.put(command.func_71517_b(), command);
        for (String alias : command.getAliases()) {
            if (!commands.containsKey(alias)) commands.put(alias, command);
        }
        return command;
    }

    /** Runs "/name args..." (the slash is optional) as the sender; returns 1 on success, else 0 after telling the sender why. */
    public int executeCommand(ICommandSender sender, String rawLine) {
        String[] words = split(rawLine);
        ICommand command = words.length == 0 ? null : commands.get(words[0]);
        if (command == null) {
            reply(sender, "commands.generic.notFound");
            return 0;
        }
        if (!command.checkPermission(server, sender)) {
            reply(sender, "commands.generic.permission");
            return 0;
        }
        try {
            command.func_184881_a(server, sender, Arrays.copyOfRange(words, 1, words.length));
            return 1;
        } catch (CommandException e) {
            reply(sender, format(e));
        } catch (RuntimeException e) {
            LOGGER.error("Couldn't process command: " + rawLine, e);
            reply(sender, "commands.generic.exception");
        }
        return 0;
    }

    /** Completions for a partly typed line: command names for the first word, else the command's own. */
    public List<String> getTabCompletions(ICommandSender sender, String rawLine) {
        String[] words = split(rawLine + (rawLine.endsWith(" ") ? "_" : ""));
        if (rawLine.endsWith(" ")) words[words.length - 1] = "";
        if (words.length <= 1) {
            List<String> names = new ArrayList<String>();
            for (Map.Entry<String, ICommand> e : commands.entrySet()) {
                if (e.getValue().checkPermission(server, sender)) names.add(e.getKey());
            }
            return CommandBase.func_175762_a(words, names);
        }
        ICommand command = commands.get(words[0]);
        if (command == null || !command.checkPermission(server, sender)) return Collections.emptyList();
        return command.func_184883_a(server, sender, Arrays.copyOfRange(words, 1, words.length), null);
    }

    /** The exception's key followed by its arguments, e.g. "commands.generic.num.invalid [abc]". */
    public static String format(CommandException e) {
        Object[] args = e.getErrorObjects();
        return args == null || args.length == 0 ? e.getMessage() : e.getMessage() + " " + Arrays.toString(args);
    }

    private static String[] split(String rawLine) {
        String line = rawLine.trim();
        if (line.startsWith("/")) line = line.substring(1);
        return line.isEmpty() ? new String[0] : line.split(" +", -1);
    }

    private static void reply(ICommandSender sender, String message) {
        sender.func_145747_a(new TextComponentString(message));
    }
}
