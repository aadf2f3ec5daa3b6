/*
 * Handles the cooldown subcommand. It checks the argument count, resolves the target entity from
 * the second argument and dispatches on the action word to one method of the shared
 * CooldownOperations. It then replies with the action, id, entity name and that method's result as
 * text. A malformed argument shape throws WrongUsageException carrying the usage text before any
 * cooldown method runs. Completion suggests actions first, then names supplied by the server, then
 * ids of loaded cooldown definitions.
 */
package com.veldemex.statusworks.command;

import com.veldemex.statusworks.core.state.CooldownOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

/**
 * Cooldown actions on one entity. {@code apply} starts a cooldown;
 * {@code ready} starts it only if it is ready and reports the remaining
 * time alongside. {@code set} restarts the clock; {@code extend} and
 * {@code reduce} add or take time; {@code clear} removes.
 */
final class CooldownCommand extends CommandBase {
    /**
     * Offered only as completions for the first argument; execution dispatches on the switch
     * below, not on this array.
     */
    private static final String[] ACTIONS = {"apply", "ready", "set", "extend", "reduce", "clear"};

    /**
     * Supplies the cooldown operations, the definition registry and the reply channel this command
     * uses.
     */
    private final StatusworksCommand.Context context;

    CooldownCommand(StatusworksCommand.Context context) { this.context = context; }

    @Override public String func_71517_b() { return "cooldown"; }
    @Override public String func_71518_a(ICommandSender sender) {
        return "/statusworks cooldown <apply|ready> <entity> <id> [ticks]"
                + " | cooldown <set|extend|reduce> <entity> <id> <ticks>"
                + " | cooldown clear <entity> <id>";
    }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // Three or four arguments are accepted: action, entity, id and an optional tick count. The
        // per-action checks below narrow this further.
        if (args.length < 3 || args.length > 4) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        String action = args[0];
        // The entity is resolved before the action word is checked, so this runs even for an
        // action the switch later rejects.
        Entity entity = func_184885_b(server, sender, args[1]);
        String id = args[2];
        // Without a fourth argument the amount is 0, and apply and ready pass it on as is. For
        // example, "apply <entity> burn" starts burn with 0 ticks.
        int ticks = args.length == 4 ? func_180528_a(args[3], 0) : 0;
        CooldownOperations cooldowns = context.cooldowns;
        // Every operation below is given this same cause string.
        String cause = "command";
        String result;
        switch (action) {
            case "apply":
                result = cooldowns.start(entity, id, ticks, cause).toString();
                break;
            case "ready":
                // remaining is queried after startIfReady, so it reflects the state left by that
                // attempt, whether or not it started the cooldown.
                result = "started=" + cooldowns.startIfReady(entity, id, ticks, cause)
                        + " remaining=" + cooldowns.remaining(entity, id);
                break;
            case "set":
                // set, extend and reduce reject a missing amount rather than taking the 0 default
                // above.
                requireTicks(args, sender);
                result = cooldowns.restart(entity, id, ticks, cause).toString();
                break;
            case "extend":
                requireTicks(args, sender);
                result = cooldowns.extend(entity, id, ticks, cause).toString();
                break;
            case "reduce":
                requireTicks(args, sender);
                result = cooldowns.reduce(entity, id, ticks, cause).toString();
                break;
            case "clear":
                // clear takes no amount, so a fourth argument is a usage error here.
                if (args.length != 3) {
                    throw new WrongUsageException(func_71518_a(sender));
                }
                result = cooldowns.clear(entity, id, cause).toString();
                break;
            default:
                throw new WrongUsageException(func_71518_a(sender));
        }
        context.reply(sender, "cooldown " + action + " " + id + " on "
                + entity.func_70005_c_() + ": " + result);
    }

    /** The adjusting actions require an explicit amount — no default. */
    private int requireTicks(String[] args, ICommandSender sender) throws CommandException {
        if (args.length != 4) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        return func_180528_a(args[3], 1);
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        // Completion goes by argument position: actions, then names from the server for the
        // entity, then cooldown ids. A fourth argument gets nothing.
        if (args.length == 1) return func_71530_a(args, ACTIONS);
        if (args.length == 2) return func_71530_a(args, server.func_71213_z());
        if (args.length == 3) {
            List<String> ids = new ArrayList<>();
            // Only the valid cooldown entries in the registry are offered; invalid ones are kept
            // in a separate list.
            context.registry.cooldowns().forEach(e -> ids.add(e.definition().id()));
            return func_175762_a(args, ids);
        }
        return Collections.emptyList();
    }
}
