/*
 * Parses on or off plus optional definition and entity filters, and passes them to the shared
 * diagnostic log's configure. A dash or an absent argument leaves that filter null. When switching
 * off, flush runs before configure. The reply names the new state and any filter that was set.
 */
package com.veldemex.statusworks.command;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

/**
 * Switches the diagnostic log on or off, optionally scoped to one
 * definition and/or one entity. Switching it off flushes what is
 * buffered first.
 */
final class DebugCommand extends CommandBase {
    private final StatusworksCommand.Context context;

    DebugCommand(StatusworksCommand.Context context) { this.context = context; }

    @Override public String func_71517_b() { return "debug"; }
    @Override public String func_71518_a(ICommandSender sender) {
        return "/statusworks debug <on|off> [definition|-] [entity|-]";
    }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // The first argument must be exactly on or off, and at most two filters may follow;
        // anything else throws with the usage text.
        if (args.length < 1 || args.length > 3
                || !("on".equals(args[0]) || "off".equals(args[0]))) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        boolean on = "on".equals(args[0]);
        // A dash keeps the definition position free, so an entity filter can be given alone. For
        // example, "debug on - Steve" gives definition=null and entity=Steve.
        String definition = args.length >= 2 && !"-".equals(args[1]) ? args[1] : null;
        String entity = args.length == 3 && !"-".equals(args[2]) ? args[2] : null;

        // Write out buffered output before switching the log off.
        if (!on) context.diagnosticLog.flush();
        context.diagnosticLog.configure(on, definition, entity);
        // Each filter appears in the reply only when it is non-null.
        context.reply(sender, "diagnostic log " + (on ? "on" : "off")
                + (definition != null ? " definition=" + definition : "")
                + (entity != null ? " entity=" + entity : ""));
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        // Only the first argument has completions.
        return args.length == 1
                ? func_71530_a(args, new String[]{"on", "off"}) : Collections.emptyList();
    }
}
