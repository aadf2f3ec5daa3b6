// Stand-in for net.minecraft.command.CommandBase: base command with permission check and argument helpers.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;

public abstract class CommandBase implements ICommand {
    /** getRequiredPermissionLevel. */
    public int func_82362_a() { return 4; }

    @Override public List<String> getAliases() { return Collections.emptyList(); }

    @Override public boolean checkPermission(MinecraftServer server, ICommandSender sender) {
        return sender.canUseCommand(func_82362_a(), func_71517_b());
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        return Collections.emptyList();
    }

    /** parseInt. */
    public static int func_175755_a(String input) throws NumberInvalidException {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("commands.generic.num.invalid", input);
        }
    }

    /** parseInt with a lower bound. */
    public static int func_180528_a(String input, int min) throws NumberInvalidException {
        return parseInt(input, min, Integer.MAX_VALUE);
    }

    public static int parseInt(String input, int min, int max) throws NumberInvalidException {
        int value = func_175755_a(input);
        if (value < min) throw new NumberInvalidException("commands.generic.num.tooSmall", value, min);
        if (value > max) throw new NumberInvalidException("commands.generic.num.tooBig", value, max);
        return value;
    }

    /** parseDouble: finite numbers only. */
    public static double func_175765_c(String input) throws NumberInvalidException {
        try {
            double value = Double.parseDouble(input);
            if (!Double.isNaN(value) && !Double.isInfinite(value)) return value;
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new NumberInvalidException("commands.generic.num.invalid", input);
    }

    /** getEntity: an online player by name (any case), else a loaded entity by UUID in any world. */
    public static Entity func_184885_b(MinecraftServer server, ICommandSender sender, String target) throws CommandException {
        for (EntityPlayerMP player : server.func_184103_al().func_181057_v()) {
            if (player.func_70005_c_().equalsIgnoreCase(target)) return player;
        }
        UUID id = null;
        try {
            id = UUID.fromString(target);
        } catch (IllegalArgumentException e) {
            // not a UUID: not found
        }
        if (id != null) {
            for (WorldServer world : DimensionManager.getWorlds()) {
                Entity entity = world.func_175733_a(id);
                if (entity != null) return entity;
            }
        }
        throw new EntityNotFoundException("commands.generic.entity.notFound", target);
    }

    /** getListOfStringsMatchingLastWord over strings. */
    public static List<String> func_71530_a(String[] args, String... possibilities) {
        return func_175762_a(args, Arrays.asList(possibilities));
    }

    /** getListOfStringsMatchingLastWord over any objects, by their string form. */
    public static List<String> func_175762_a(String[] args, Collection<?> possibilities) {
        // Empty args match everything here, and when nothing matches there is no retry on a
        // ResourceLocation's path, which Minecraft's has.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<String>();
        for (Object possibility : possibilities) {
            String text = String.valueOf(possibility);
            if (text.toLowerCase(Locale.ROOT).startsWith(last)) matches.add(text);
        }
        return matches;
    }
}
