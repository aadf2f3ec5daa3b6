// Stand-in for net.minecraftforge.fml.common.network.simpleimpl.MessageContext: where a received packet is handled.
package net.minecraftforge.fml.common.network.simpleimpl;

import net.minecraftforge.fml.relauncher.Side;

public class MessageContext {
    public final Side side;

    public MessageContext(Side side) { this.side = side; }
}
