/*
 * Runs the pool subcommand. It resolves the entity and pool id, picks the PoolOperations call from
 * the action and the argument count, and replies with the PoolChange that call returns, tagged
 * with the reason "command". Actions that take a value need exactly four arguments, and pause,
 * resume and clear need exactly three; any other pairing is a usage error.
 */
package com.veldemex.statusworks.command;

import com.veldemex.statusworks.api.PoolChange;
import com.veldemex.statusworks.core.state.PoolOperations;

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

/** Manual operations on pool instances. */
final class PoolCommand extends CommandBase {
    /**
     * Used only for completing the first argument; the switches below match these same strings.
     */
    private static final String[] ACTIONS = {"apply", "subtract", "set", "capacity", "lifetime",
            "extend", "pause", "resume", "clear"};

    private final StatusworksCommand.Context context;

    PoolCommand(StatusworksCommand.Context context) {
        this.context = context;
    }

    @Override public String func_71517_b() { return "pool"; }
    @Override public String func_71518_a(ICommandSender sender) {
        return "/statusworks pool <apply|subtract|set|capacity|lifetime|extend> <entity> <id> <value>"
                + " | pool <pause|resume|clear> <entity> <id>";
    }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Guarantees the action, entity and id slots exist before they are read.
        if (args.length < 3) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        final String action = args[0];
        // The entity is resolved before the argument count or the action is checked.
        final Entity entity = func_184885_b(server, sender, args[1]);
        final String id = args[2];
        final PoolOperations pools = context.pools;
        final String reason = "command";
        // Left unassigned on purpose: every switch case either sets it or throws, and Java's
        // definite-assignment check enforces this, so a new case that forgets to assign will not
        // compile.
        final PoolChange result;
        // The argument count decides the family first, so "pause A fire 3" falls into this switch
        // and is rejected by the default instead of being treated as pause.
        if (args.length == 4) {
            switch (action) {
                case "apply":
                    result = pools.add(entity, id, func_175765_c(args[3]), reason);
                    break;
                case "subtract":
                    result = pools.subtract(entity, id, func_175765_c(args[3]), reason);
                    break;
                case "set":
                    result = pools.set(entity, id, func_175765_c(args[3]), reason);
                    break;
                case "capacity":
                    result = pools.setCapacity(entity, id, func_175765_c(args[3]), reason);
                    break;
                // lifetime and extend parse their value with a different helper from the amount
                // actions above.
                case "lifetime":
                    result = pools.setLifetime(entity, id, func_175755_a(args[3]), reason);
                    break;
                case "extend":
                    result = pools.extendLifetime(entity, id, func_175755_a(args[3]), reason);
                    break;
                default:
                    throw new WrongUsageException(func_71518_a(sender));
            }
        } else if (args.length == 3) {
            switch (action) {
                case "pause":
                    result = pools.pause(entity, id, reason);
                    break;
                case "resume":
                    result = pools.resume(entity, id, reason);
                    break;
                case "clear":
                    // The user-facing action clear maps to remove on PoolOperations.
                    result = pools.remove(entity, id, reason);
                    break;
                default:
                    throw new WrongUsageException(func_71518_a(sender));
            }
        } else {
            throw new WrongUsageException(func_71518_a(sender));
        }
        context.reply(sender, "pool " + action + " " + id + " on " + entity.func_70005_c_() + ": " + result);
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
            String[] args, @Nullable BlockPos targetPos) {
        // Completion offers actions, then player names, then registered pool ids; the value slot
        // gets no suggestions.
        if (args.length == 1) {
            return func_71530_a(args, ACTIONS);
        } else if (args.length == 2) {
            return func_71530_a(args, server.func_71213_z());
        } else if (args.length == 3) {
            final List<String> ids = new ArrayList<String>();
            context.registry.pools().forEach(p -> ids.add(p.definition().id()));
            return func_175762_a(args, ids);
        }
        return Collections.emptyList();
    }
}
