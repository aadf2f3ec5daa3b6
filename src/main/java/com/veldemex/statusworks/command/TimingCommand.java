/*
 * Reports the tick timing statistics held by the shared Timings as one reply line.
 */
package com.veldemex.statusworks.command;

import com.veldemex.statusworks.core.diagnostic.Timings;

import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;

/** Command interface for tick timing statistics. */
final class TimingCommand extends CommandBase {
    private final StatusworksCommand.Context context;

    TimingCommand(StatusworksCommand.Context context) {
        this.context = context;
    }

    @Override public String func_71517_b() { return "timing"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/statusworks timing"; }
    @Override public int func_82362_a() { return 2; }

    /**
     * Any arguments are ignored.
     */
    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) {
        final Timings timings = context.timings;
        // Locale.ROOT keeps "." as the decimal separator whatever the server locale; e.g. an
        // average of 12.34 and a highest of 80.0 over 200 samples prints "timing over 200 ticks:
        // average 12.3 us, highest 80.0 us per tick".
        context.reply(sender, String.format(Locale.ROOT,
                "timing over %d ticks: average %.1f us, highest %.1f us per tick",
                timings.sampleCount(), timings.averageMicros(), timings.highestMicros()));
    }
}
