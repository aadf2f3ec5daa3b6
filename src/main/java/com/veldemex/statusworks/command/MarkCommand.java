/*
 * Handles the mark subcommand. The first argument picks one of six actions, the entity arguments
 * are resolved, and the work is passed to the shared MarkStore from the context. Every outcome
 * goes back through Context.reply. apply and clear act on one source–target pair, clearsource and
 * cleartarget end the marks with an id on one entity, and targets and sources list snapshots of
 * the links. Each change passes the fixed reason "command". Tab completion offers actions, then
 * player names, then registered mark ids.
 */
package com.veldemex.statusworks.command;

import com.veldemex.statusworks.api.MarkSnapshot;
import com.veldemex.statusworks.core.mark.MarkStore;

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

/** Mark inspection and manual lifecycle management. */
final class MarkCommand extends CommandBase {
    /**
     * Only feeds tab completion of the first argument; execution matches the action strings in its
     * own switch, so a new action must be added in both places.
     */
    private static final String[] ACTIONS = {"apply", "clear", "clearsource", "cleartarget", "targets", "sources"};

    private final StatusworksCommand.Context context;

    MarkCommand(StatusworksCommand.Context context) {
        this.context = context;
    }

    @Override public String func_71517_b() { return "mark"; }
    @Override public String func_71518_a(ICommandSender sender) {
        return "/statusworks mark apply <source> <target> <id> [ticks] | mark clear <source> <target> <id> "
                + "| mark <clearsource|cleartarget|targets|sources> <entity> <id>";
    }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Every action needs at least an action, an entity and one more argument, so args[0]
        // through args[2] are safe to read below; apply and clear recheck for their fourth
        // argument.
        if (args.length < 3) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        final MarkStore marks = context.marks;
        final String reason = "command";
        switch (args[0]) {
            case "apply":
            case "clear": {
                // apply takes four or five arguments (the fifth is an optional duration), clear
                // exactly four; e.g. "apply A B bleed 40" is five arguments and passes, while
                // "clear A B bleed 40" is rejected.
                if (args.length < 4 || args.length > (args[0].equals("apply") ? 5 : 4)) {
                    throw new WrongUsageException(func_71518_a(sender));
                }
                final Entity source = func_184885_b(server, sender, args[1]);
                final Entity target = func_184885_b(server, sender, args[2]);
                final String id = args[3];
                // Without a fifth argument the duration is 0; the apply result is printed through
                // its toString, while clear reports what unmark returned after "removed=".
                final String result = args[0].equals("apply")
                        ? marks.mark(source, target, id,
                        args.length == 5 ? func_180528_a(args[4], 0) : 0, reason).toString()
                        : "removed=" + marks.unmark(source, target, id, reason);
                context.reply(sender, "mark " + args[0] + " " + id + " " + source.func_70005_c_()
                        + "->" + target.func_70005_c_() + ": " + result);
                return;
            }
            case "clearsource":
            case "cleartarget": {
                if (args.length != 3) {
                    throw new WrongUsageException(func_71518_a(sender));
                }
                final Entity entity = func_184885_b(server, sender, args[1]);
                // The boolean is true only for clearsource and false for cleartarget; the returned
                // count is reported as ended.
                final int ended = marks.clear(entity, args[2], args[0].equals("clearsource"), reason);
                context.reply(sender, "mark " + args[0] + " " + args[2] + " on "
                        + entity.func_70005_c_() + ": ended=" + ended);
                return;
            }
            case "targets":
            case "sources": {
                if (args.length != 3) {
                    throw new WrongUsageException(func_71518_a(sender));
                }
                final Entity entity = func_184885_b(server, sender, args[1]);
                final boolean targets = args[0].equals("targets");
                // list holds every snapshot for the entity and id, while loaded counts only what
                // targetEntities or sourceEntities return, so the reply can show a count and a
                // loaded figure that differ.
                final List<MarkSnapshot> list = targets
                        ? marks.targets(entity, args[2]) : marks.sources(entity, args[2]);
                final int loaded = (targets
                        ? marks.targetEntities(entity, args[2])
                        : marks.sourceEntities(entity, args[2])).size();
                context.reply(sender, "mark " + args[0] + " " + args[2] + " of " + entity.func_70005_c_()
                        + ": count=" + list.size() + " loaded=" + loaded);
                // Each line names the other side's id, then describes the linked entity when
                // other() is non-null or prints not-loaded when it is null; a remaining of
                // NO_DURATION prints as none.
                for (MarkSnapshot snapshot : list) {
                    context.reply(sender, "  "
                            + (targets ? "target " + snapshot.targetId() : "source " + snapshot.sourceId())
                            + " entity="
                            + (snapshot.other() == null ? "not-loaded" : snapshot.other().func_70005_c_()
                            + "#" + snapshot.other().func_145782_y()
                            + " dim=" + snapshot.other().field_71093_bK)
                            + " active=" + snapshot.isActive()
                            + " remaining=" + (snapshot.remaining() == MarkSnapshot.NO_DURATION ? "none" : snapshot.remaining())
                            + " inactive=" + snapshot.inactiveTicks());
                }
                return;
            }
            default:
                throw new WrongUsageException(func_71518_a(sender));
        }
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender,
            String[] args, @Nullable BlockPos targetPos) {
        // First argument: completes against ACTIONS.
        if (args.length == 1) {
            return func_71530_a(args, ACTIONS);
        }
        // && binds tighter than ||, so this reads as "second argument, or third argument of apply
        // or clear": both entity slots of apply and clear get player names, while the other
        // actions get a name only for their single entity slot.
        if (args.length == 2 || args.length == 3
                && ("apply".equals(args[0]) || "clear".equals(args[0]))) {
            return func_71530_a(args, server.func_71213_z());
        }
        // The third argument of the single-entity actions and the fourth of apply and clear are id
        // slots, filled from the ids of the registry's mark definitions.
        if (args.length == 3 || args.length == 4) {
            final List<String> ids = new ArrayList<String>();
            context.registry.marks().forEach(m -> ids.add(m.definition().id()));
            return func_175762_a(args, ids);
        }
        return Collections.emptyList();
    }
}
