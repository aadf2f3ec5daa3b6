/*
 * Prints one summary line of valid and invalid counts for statuses, pools, marks and cooldowns
 * from the shared definition registry. It then prints one indented line per valid definition in
 * that order, then one line per recorded registry error. Arguments are ignored and nothing is
 * changed. Optional settings print only when they pass a threshold or flag check, so lines stay
 * short for settings left at their defaults.
 */
package com.veldemex.statusworks.command;

import com.veldemex.statusworks.api.definition.MarkDefinition;
import com.veldemex.statusworks.api.definition.PoolDefinition;
import com.veldemex.statusworks.api.definition.PoolStart;
import com.veldemex.statusworks.api.definition.Presentation;
import com.veldemex.statusworks.api.definition.Progression;
import com.veldemex.statusworks.api.definition.StatusDefinition;
import com.veldemex.statusworks.core.definition.DefinitionRegistry;
import com.veldemex.statusworks.core.diagnostic.Numbers;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;

/**
 * The loaded definitions with their settings, followed by the errors
 * of the definitions that failed to load.
 */
final class DefinitionsCommand extends CommandBase {
    private final StatusworksCommand.Context context;

    DefinitionsCommand(StatusworksCommand.Context context) { this.context = context; }

    @Override public String func_71517_b() { return "definitions"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/statusworks definitions"; }
    @Override public int func_82362_a() { return 2; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) {
        DefinitionRegistry registry = context.registry;
        // Each kind has its own valid and invalid lists. The error lines at the end come from
        // errors(), which is read separately from these counts.
        context.reply(sender, "definitions: " + registry.statuses().size() + " statuses valid, "
                + registry.invalid().size() + " invalid; "
                + registry.pools().size() + " pools valid, "
                + registry.invalidPools().size() + " invalid; "
                + registry.marks().size() + " marks valid, "
                + registry.invalidMarks().size() + " invalid; "
                + registry.cooldowns().size() + " cooldowns valid, "
                + registry.invalidCooldowns().size() + " invalid");
        for (DefinitionRegistry.Entry e : registry.statuses()) {
            StatusDefinition d = e.definition();
            // max appears only when maximumRemaining is at least 1. refreshOnReject is printed
            // only when false, and harmful only when true.
            context.reply(sender, "  status " + d.id()
                    + " origin=" + e.origin()
                    + " limit=" + d.limit()
                    + " duration=" + d.defaultDuration()
                    + " mode=" + d.expiration().text()
                    + " refresh=" + d.refresh().text()
                    + " ownership=" + d.ownership().text()
                    + (d.maximumRemaining() >= 1 ? " max=" + d.maximumRemaining() : "")
                    + (d.refreshOnReject() ? "" : " refreshOnReject=false")
                    + (d.presentation().harmful() ? " harmful" : ""));
        }
        for (DefinitionRegistry.PoolEntry e : registry.pools()) {
            PoolDefinition d = e.definition();
            Progression rule = d.progression();
            // startAmount is printed only for an AMOUNT start, and target with its duration only
            // for TO_TARGET. Direction and rate are printed for every rule except NONE and
            // TO_TARGET. Lifetime is printed when it is at least 1, and cutoff when it is zero or
            // above, so a negative cutoff is hidden. For example, a NONE pool shows neither target
            // nor rate.
            context.reply(sender, "  pool " + d.id()
                    + " origin=" + e.origin()
                    + " capacity=" + Numbers.format(d.capacity())
                    + " start=" + d.start().text()
                    + (d.start() == PoolStart.AMOUNT
                            ? " " + Numbers.format(d.startAmount()) : "")
                    + " rule=" + rule.text()
                    + (rule == Progression.TO_TARGET
                            ? " target=" + Numbers.format(d.target())
                                    + " in " + d.targetDuration() : "")
                    + (rule != Progression.NONE
                            && rule != Progression.TO_TARGET
                            ? " " + d.direction().text() + " "
                                    + Numbers.format(d.rate()) : "")
                    + (d.lifetime() >= 1 ? " lifetime=" + d.lifetime() : "")
                    + (d.cutoff() >= 0.0
                            ? " cutoff=" + Numbers.format(d.cutoff()) : "")
                    + " death=" + d.deathRule().text()
                    + (d.presentation().harmful() ? " harmful" : ""));
        }
        for (DefinitionRegistry.MarkEntry e : registry.marks()) {
            MarkDefinition d = e.definition();
            // The UNLIMITED and NO_DURATION constants print as words instead of numbers. Distance
            // is printed only when it is positive. contributions prints as source count/target
            // count, so two source-side and no target-side contributions print as 2/0.
            context.reply(sender, "  mark " + d.id()
                    + " origin=" + e.origin()
                    + " limit=" + (d.targetLimit() == MarkDefinition.UNLIMITED ? "unlimited" : Integer.toString(d.targetLimit()))
                    + " overflow=" + d.overflow().text()
                    + " refresh=" + d.refresh().text()
                    + " duration=" + (d.defaultDuration() == MarkDefinition.NO_DURATION ? "none" : Integer.toString(d.defaultDuration()))
                    + (d.maximumRemaining() >= 1 ? " max=" + d.maximumRemaining() : "")
                    + (d.maximumDistance() > 0.0
                            ? " distance=" + Numbers.format(d.maximumDistance()) : "")
                    + (d.maximumInactive() >= 1 ? " inactiveMax=" + d.maximumInactive() : "")
                    + (d.keepOnSourceDeath() ? " keepOnSourceDeath" : "")
                    + (d.keepOnTargetDeath() ? " keepOnTargetDeath" : "")
                    + " contributions=" + d.sourceContributions().size() + "/"
                            + d.targetContributions().size()
                    + " harmful=" + harmfulSides(d.presentation()));
        }
        for (DefinitionRegistry.CooldownEntry e : registry.cooldowns()) {
            // Cooldowns always show duration and death rule; harmful is added only when true.
            context.reply(sender, "  cooldown " + e.definition().id()
                    + " origin=" + e.origin()
                    + " duration=" + e.definition().defaultDuration()
                    + " death=" + e.definition().deathRule().text()
                    + (e.definition().presentation().harmful() ? " harmful" : ""));
        }
        // Each error is printed through its own string form, after all valid definitions.
        for (DefinitionRegistry.Error error : registry.errors()) {
            context.reply(sender, "  invalid " + error);
        }
    }

    /** Which side or sides a mark shows as harmful on, for reading. */
    private static String harmfulSides(Presentation p) {
        // The source flag is checked first. Both flags true gives both and source alone gives
        // source; with source false, the target flag alone decides between target and none.
        if (p.markHarmfulOnSource()) return p.markHarmfulOnTarget() ? "both" : "source";
        return p.markHarmfulOnTarget() ? "target" : "none";
    }
}
