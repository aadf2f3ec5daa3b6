// Stand-in for net.minecraft.entity.player.EntityPlayerMP: a server player; keeps the messages it is sent and its connection state.
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {
    /** Messages sent to this player (command replies), oldest first; each is also printed as one line. */
    public final List<String> receivedMessages = new ArrayList<String>();
    /** Operator level: 4 for the local single-player host, 0 for others. */
    public int permissionLevel;
    public boolean spectator;
    private boolean disconnected;

    public EntityPlayerMP(World world, String name, UUID id) {
        super(world, name, id);
    }

    @Override
    public void func_145747_a(ITextComponent component) {
        receivedMessages.add(component.getUnformattedText());
        System.out.println(component.getUnformattedText());
    }

    @Override
    public boolean canUseCommand(int permLevel, String commandName) {
        // Only the level is compared here, whereas vanilla lets anyone use a few commands such as
        // help and otherwise needs an operator entry.
        return permLevel <= permissionLevel;
    }

    @Override
    public boolean func_175149_v() { return spectator; }

    /** hasDisconnected. */
    public boolean func_193105_t() { return disconnected; }

    public void setDisconnected() { disconnected = true; }
}
