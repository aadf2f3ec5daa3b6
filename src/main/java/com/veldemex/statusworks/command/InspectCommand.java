/*
 * Resolves one entity from the single argument, prints a header line for it, then reads its
 * EntityState capability. Output stops after one more line for a non-living entity or one without
 * that capability. Otherwise it prints load notes and stops if nothing is tracked. If state
 * remains, it prints health, statuses with per-group lines, pools, contributions, cooldowns and
 * finally mark lines from context.marks. Each slot's definition is looked up in the registry; a
 * missing one still yields a line with the slot id.
 */
package com.veldemex.statusworks.command;

import com.veldemex.statusworks.api.PoolSnapshot;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.core.contribution.Applied;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.diagnostic.Numbers;
import com.veldemex.statusworks.core.rule.CooldownRules;
import com.veldemex.statusworks.core.rule.StatusRules;
import com.veldemex.statusworks.core.rule.StatusState;
import com.veldemex.statusworks.core.state.EntityState;
import com.veldemex.statusworks.core.state.PoolOperations;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

/**
 * One entity's tracked state: every status with its remaining amount
 * and per-group breakdown, every pool with its derived evaluation facts,
 * its contributions, every cooldown with its progress, and its marks.
 * State is listed by id even when its definition is not loaded.
 *
 * <p>Notes recorded while restoring saved state are listed first: entries
 * that were ended, with the reason, and entries fitted to a changed
 * definition.</p>
 */
final class InspectCommand extends CommandBase {
    private final StatusworksCommand.Context context;

    InspectCommand(StatusworksCommand.Context context) { this.context = context; }

    @Override public String func_71517_b() { return "inspect"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/statusworks inspect <entity>"; }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        // Exactly one argument, the entity, is accepted.
        if (args.length != 1) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        Entity entity = func_184885_b(server, sender, args[0]);
        context.reply(sender, "inspect " + entity.func_70005_c_()
                + "#" + entity.func_145782_y()
                + " uuid=" + entity.func_110124_au()
                + " dim=" + entity.field_71093_bK);
        // Only EntityLivingBase goes further; the health read and the attribute cast later in this
        // method rely on this check.
        if (!(entity instanceof EntityLivingBase)) {
            context.reply(sender, "  not a living entity; it holds no tracked state");
            return;
        }
        // A null capability ends the output here, after the header.
        EntityState state = entity.getCapability(EntityState.CAPABILITY, null);
        if (state == null) {
            context.reply(sender, "  cannot hold tracked state");
            return;
        }

        // Load notes print before the empty-state check, so they appear even when nothing else is
        // tracked. A non-null reason marks an ended entry with its saved count; a null reason
        // marks a fitted entry, shown as count before -> after.
        for (EntityState.LoadNote note : state.loadNotes()) {
            context.reply(sender, "  loaded " + note.kind + " " + note.id + ": "
                    + (note.reason != null
                            ? "ended with reason " + note.reason
                                    + " (saved " + Numbers.format(note.countBefore) + ")"
                            : "fitted to its changed definition, "
                                    + Numbers.format(note.countBefore)
                                    + " -> " + Numbers.format(note.countAfter)));
        }

        // Marks are looked up by UUID outside EntityState, so the entity counts as untracked only
        // when both the state and the mark lines are empty.
        List<String> markLines = context.marks.describe(entity.func_110124_au());
        if (state.hasNothingToSave() && markLines.isEmpty()) {
            context.reply(sender, "  no tracked state");
            return;
        }

        context.reply(sender, "  health="
                + Numbers.format(((EntityLivingBase) entity).func_110143_aJ())
                + "/" + Numbers.format(((EntityLivingBase) entity).func_110138_aP()));

        // total is printed against the definition's limit. remaining is computed by StatusRules
        // with a null source for the whole status, and with each group's key in the loop below.
        for (EntityState.StatusSlot slot : state.statuses()) {
            DefinitionRegistry.Entry entry = context.registry.status(slot.id);
            if (entry == null) {
                context.reply(sender, "  status " + slot.id + " (definition missing)");
                continue;
            }
            StatusDefinition def = entry.definition();
            StatusState s = slot.state;
            context.reply(sender, "  status " + slot.id + " total=" + s.total() + "/" + def.limit()
                    + " remaining=" + StatusRules.remaining(def, s, null)
                    + " mode=" + def.expiration().text()
                    + " refresh=" + def.refresh().text()
                    + " ownership=" + def.ownership().text()
                    + " age=" + s.age());
            for (Map.Entry<UUID, StatusState.Group> g : s.groups().entrySet()) {
                // The NO_SOURCE key prints as no-source instead of its UUID.
                String source = StatusRules.NO_SOURCE.equals(g.getKey())
                        ? "no-source" : g.getKey().toString();
                StringBuilder line = new StringBuilder("    group ").append(source)
                        .append(" count=").append(g.getValue().count())
                        .append(" remaining=").append(StatusRules.remaining(def, s, g.getKey()));
                // Each stack entry prints as value@key. For example, a map {40=2} prints
                // "stacks=2@40".
                Map<Integer, Integer> stacks = StatusRules.stackRemainders(s, g.getKey());
                if (!stacks.isEmpty()) {
                    line.append(" stacks=");
                    for (Map.Entry<Integer, Integer> st : stacks.entrySet()) {
                        line.append(st.getValue()).append("@").append(st.getKey()).append(' ');
                    }
                }
                // This drops the space left after the last stack pair and keeps the indent.
                context.reply(sender, line.toString().replaceFirst(" $", ""));
            }
        }

        for (EntityState.PoolSlot slot : state.pools()) {
            DefinitionRegistry.PoolEntry entry = context.registry.pool(slot.id);
            if (entry == null) {
                context.reply(sender, "  pool " + slot.id + " (definition missing)");
                continue;
            }
            // Pool figures come from PoolOperations.snapshot, built from the definition and the
            // slot's state; age is read from the state directly.
            PoolSnapshot p = PoolOperations.snapshot(entry.definition(), slot.state);
            StringBuilder line = new StringBuilder("  pool ").append(slot.id)
                    .append(" amount=").append(Numbers.format(p.amount()))
                    .append('/').append(Numbers.format(p.capacity()))
                    .append(" fill=").append(Numbers.format(p.fill()))
                    .append(" lifetime=").append(p.remainingLifetime())
                    .append(" rule=").append(entry.definition().progression().text())
                    .append(" progression=").append(p.progression().name().toLowerCase(Locale.ROOT));
            // A NaN target means the pool has none, and then target and deadline are left out.
            if (!Double.isNaN(p.target())) {
                line.append(" target=").append(Numbers.format(p.target()))
                        .append(" deadlineIn=").append(p.remainingToDeadline());
            }
            line.append(" age=").append(slot.state.age());
            context.reply(sender, line.toString());
        }

        // The key printed first identifies each contribution; value is formatted the same way for
        // both attribute and type contributions.
        for (Map.Entry<String, Applied> e : state.contributions().entries().entrySet()) {
            Applied a = e.getValue();
            // Attribute contributions also show the attribute's current value.
            String where = a.attribute
                    ? "attribute " + a.target + " op=" + a.operation + " current="
                            + attributeValue((EntityLivingBase) entity, a.target)
                    : "type " + a.target;
            context.reply(sender, "  contribution " + e.getKey() + " " + where
                    + " value=" + Numbers.format(a.value));
        }

        // Cooldowns print from state alone through CooldownRules, so they show progress even when
        // the definition is missing; that case only adds a marker.
        for (EntityState.CooldownSlot slot : state.cooldowns()) {
            context.reply(sender, "  cooldown " + slot.id
                    + " running=" + CooldownRules.running(slot.state)
                    + " remaining=" + CooldownRules.remaining(slot.state)
                    + " age=" + slot.state.age()
                    + (context.registry.cooldown(slot.id) == null ? " (definition missing)" : ""));
        }

        // Mark lines come last, each indented under the entity.
        for (String line : markLines) context.reply(sender, "  " + line);
    }

    private static String attributeValue(EntityLivingBase entity, String attribute) {
        IAttributeInstance instance = entity.func_110140_aT().func_111152_a(attribute);
        // An attribute the entity has no instance for prints as absent instead of a number.
        return instance == null ? "absent" : Numbers.format(instance.func_111126_e());
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        // Only the single entity argument completes, from names the server supplies.
        return args.length == 1 ? func_71530_a(args, server.func_71213_z()) : Collections.emptyList();
    }
}
