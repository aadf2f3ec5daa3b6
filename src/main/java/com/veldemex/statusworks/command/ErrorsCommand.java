/*
 * Reports the callback failure counts held in the shared ErrorCounts. It takes a snapshot and
 * prints a single line when it is empty. Otherwise it prints a header with the number of entries,
 * then one line per entry with its key, total, consecutive count and a disabled marker. Arguments
 * are ignored.
 */
package com.veldemex.statusworks.command;

import com.veldemex.statusworks.core.diagnostic.ErrorCounts;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;

/**
 * The failure counts of every failed callback: total failures,
 * failures in a row, and whether the callback has been disabled.
 */
final class ErrorsCommand extends CommandBase {
    private final StatusworksCommand.Context context;

    ErrorsCommand(StatusworksCommand.Context context) { this.context = context; }

    @Override public String func_71517_b() { return "errors"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/statusworks errors"; }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) {
        List<ErrorCounts.Entry> entries = context.errorCounts.snapshot();
        // An empty snapshot ends with one line, so the header with a count only prints when at
        // least one entry exists.
        if (entries.isEmpty()) {
            context.reply(sender, "errors: no callback failures");
            return;
        }
        context.reply(sender, "errors: " + entries.size() + " callback(s) failed");
        for (ErrorCounts.Entry e : entries) {
            // The disabled marker is appended only when the entry reports it.
            context.reply(sender, "  " + e.key
                    + ": " + e.total() + " failure(s), " + e.consecutive() + " in a row"
                    + (e.disabled() ? ", disabled" : ""));
        }
    }
}
