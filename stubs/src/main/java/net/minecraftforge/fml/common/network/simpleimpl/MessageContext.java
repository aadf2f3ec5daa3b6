// Stand-in for net.minecraftforge.fml.common.network.simpleimpl.MessageContext: where a received packet is handled.
package net.minecraftforge.fml.common.network.simpleimpl;

/**
 * Empty here; Forge's context holds the receiving side and network handler.
 */
public class MessageContext {
}
