/*
 * Builds the root statusworks command as a Forge command tree. The constructor creates every
 * subcommand with one shared Context, registers each one and assembles the usage text from their
 * names. Context bundles the status, pool, cooldown and mark operations, the definition registry,
 * the diagnostics and the logger, so every subcommand reads the same service instances.
 * Subcommands send their output through its reply method.
 */
package com.veldemex.statusworks.command;

import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.diagnostic.DiagnosticLog;
import com.veldemex.statusworks.core.diagnostic.ErrorCounts;
import com.veldemex.statusworks.core.diagnostic.Timings;
import com.veldemex.statusworks.core.mark.MarkStore;
import com.veldemex.statusworks.core.state.CooldownOperations;
import com.veldemex.statusworks.core.state.PoolOperations;
import com.veldemex.statusworks.core.state.StatusOperations;

import java.util.Arrays;
import java.util.StringJoiner;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.server.command.CommandTreeBase;

import org.apache.logging.log4j.Logger;

/**
 * /statusworks with subcommands for inspecting and changing statuses, pools,
 * marks and cooldowns, and for definitions, debug, timing and error output.
 */
public final class StatusworksCommand extends CommandTreeBase {
    /**
     * Computed once in the constructor, so it lists exactly the subcommands registered there.
     */
    private final String usage;

    public StatusworksCommand(Context context) {
        // Names are joined with "|" inside "/statusworks <" and ">", in list order, e.g.
        // "/statusworks <...|status|pool|mark|...>".
        StringJoiner usageParts = new StringJoiner("|", "/statusworks <", ">");
        // Every subcommand receives the same Context instance, so they share state through its
        // operations objects instead of holding their own.
        for (ICommand command : Arrays.<CommandBase>asList(
                new InspectCommand(context),
                new StatusCommand(context),
                new PoolCommand(context),
                new MarkCommand(context),
                new CooldownCommand(context),
                new DefinitionsCommand(context),
                new DebugCommand(context),
                new TimingCommand(context),
                new ErrorsCommand(context))) {
            addSubcommand(command);
            // Registering and adding the name in one loop keeps the usage text in step with the
            // subcommands that exist.
            usageParts.add(command.func_71517_b());
        }
        this.usage = usageParts.toString();
    }

    @Override public String func_71517_b() { return "statusworks"; }
    @Override public String func_71518_a(ICommandSender sender) { return usage; }
    /**
     * The shown subcommands also return 2 here.
     */
    @Override public int func_82362_a() { return 2; }

    /** Operations and services shared by all command branches. */
    public static final class Context {
        /**
         * Fields are package-private and final: subcommands in this package read them directly,
         * and they are fixed once the Context is built.
         */
        final StatusOperations statuses;
        final PoolOperations pools;
        final CooldownOperations cooldowns;
        final MarkStore marks;
        final DefinitionRegistry registry;
        final DiagnosticLog diagnosticLog;
        final Timings timings;
        final ErrorCounts errorCounts;
        final Logger logger;

        public Context(StatusOperations statuses, PoolOperations pools,
                CooldownOperations cooldowns, MarkStore marks, DefinitionRegistry registry,
                DiagnosticLog diagnosticLog, Timings timings,
                ErrorCounts errorCounts,
                Logger logger) {
            this.statuses = statuses;
            this.pools = pools;
            this.cooldowns = cooldowns;
            this.marks = marks;
            this.registry = registry;
            this.diagnosticLog = diagnosticLog;
            this.timings = timings;
            this.errorCounts = errorCounts;
            this.logger = logger;
        }

        /** Sends the line to the sender and writes it to the log. */
        void reply(ICommandSender sender, String message) {
            sender.func_145747_a(new TextComponentString(message));
            // The "[statusworks-cmd]" prefix marks these lines in the server log; the message is
            // logged after it is sent to the sender.
            logger.info("[statusworks-cmd] {}", message);
        }
    }
}
