/*
 * Runs the status subcommand, turning apply, set, remove and clear into calls on the shared
 * StatusOperations with the reason "command" and replying with each call's change result.
 * Arguments after the status id are parsed per action. An optional source entity becomes an Entity
 * for apply, or a UUID key for set and remove. An argument count outside an action's range falls
 * through to the usage error.
 */
package com.veldemex.statusworks.command;

import com.veldemex.statusworks.api.CountChange;
import com.veldemex.statusworks.api.StackChange;
import com.veldemex.statusworks.core.rule.StatusRules;
import com.veldemex.statusworks.core.state.StatusOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

/** Direct status manipulation. */
final class StatusCommand extends CommandBase {
    private final StatusworksCommand.Context context;

    StatusCommand(StatusworksCommand.Context context) {
        this.context = context;
    }

    @Override public String func_71517_b() { return "status"; }
    @Override public String func_71518_a(ICommandSender sender) {
        return "/statusworks status <apply <entity> <id> <stacks> [duration] [source] | "
                + "set <entity> <id> <count> [source|none] | remove <entity> <id> <stacks> [source|none] | "
                + "clear <entity> <id>>";
    }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // The shared entity and id slots are read before the action is known, so at least three
        // arguments are required.
        if (args.length < 3) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        final String action = args[0];
        final Entity entity = func_184885_b(server, sender, args[1]);
        final String id = args[2];
        final StatusOperations operations = context.statuses;
        final String reason = "command";
        // apply accepts four to six arguments: stacks is required, duration defaults to 0 and the
        // source is null when absent; e.g. "apply A poison 2 100" applies with no source.
        if ("apply".equals(action) && args.length >= 4 && args.length <= 6) {
            final int stacks = func_180528_a(args[3], 1);
            final int duration = args.length >= 5 ? func_180528_a(args[4], 0) : 0;
            final Entity source = args.length == 6 ? func_184885_b(server, sender, args[5]) : null;
            final StackChange result = operations.apply(entity, id, stacks, source, duration, reason);
            // The reply adds a total read back from count after the apply, so it shows the state
            // including this change.
            context.reply(sender, "status apply " + id + " on " + entity.func_70005_c_()
                    + ": " + result + " total=" + operations.count(entity, id));
        } else if ("set".equals(action) && (args.length == 4 || args.length == 5)) {
            // set always passes a key from sourceKey: an omitted fifth argument and "none" both
            // become NO_SOURCE.
            final int count = func_180528_a(args[3], 0);
            final CountChange result = operations.setCount(entity, id, count,
                    sourceKey(server, sender, args, 4), reason);
            context.reply(sender, "status set " + id + " on " + entity.func_70005_c_() + ": " + result);
        } else if ("remove".equals(action) && (args.length == 4 || args.length == 5)) {
            final int count = func_180528_a(args[3], 1);
            // remove differs from set: with four arguments the source is null, and only an
            // explicit fifth argument goes through sourceKey, where "none" yields NO_SOURCE, so
            // null and NO_SOURCE reach remove as distinct values.
            final CountChange result = operations.remove(entity, id, count,
                    args.length == 5 ? sourceKey(server, sender, args, 4) : null, reason);
            context.reply(sender, "status remove " + id + " on " + entity.func_70005_c_() + ": " + result);
        } else if ("clear".equals(action) && args.length == 3) {
            final CountChange result = operations.clear(entity, id, reason);
            context.reply(sender, "status clear " + id + " on " + entity.func_70005_c_() + ": " + result);
        } else {
            throw new WrongUsageException(func_71518_a(sender));
        }
    }

    /**
     * Returns NO_SOURCE when the slot at index is missing or holds "none"; otherwise returns the
     * UUID obtained from the entity that argument resolves to.
     */
    private static UUID sourceKey(MinecraftServer server, ICommandSender sender,
            String[] args, int index) throws CommandException {
        if (args.length <= index || "none".equals(args[index])) {
            return StatusRules.NO_SOURCE;
        }
        return func_184885_b(server, sender, args[index]).func_110124_au();
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
            String[] args, @Nullable BlockPos targetPos) {
        // Completion repeats the action names by hand, then offers player names, then registered
        // status ids; later slots get nothing.
        if (args.length == 1) {
            return func_71530_a(args, "apply", "set", "remove", "clear");
        } else if (args.length == 2) {
            return func_71530_a(args, server.func_71213_z());
        } else if (args.length == 3) {
            final List<String> ids = new ArrayList<String>();
            context.registry.statuses().forEach(d -> ids.add(d.definition().id()));
            return func_175762_a(args, ids);
        }
        return Collections.emptyList();
    }
}
