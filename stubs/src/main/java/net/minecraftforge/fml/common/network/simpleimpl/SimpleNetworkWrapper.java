// Stand-in for net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper: a channel of numbered packet types,
// looped back in process to the local client.
package net.minecraftforge.fml.common.network.simpleimpl;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.relauncher.Side;

public class SimpleNetworkWrapper {
    private final String name;
    private final Map<Class<?>, Integer> discriminators = new HashMap<Class<?>, Integer>();
    private final Map<Integer, Class<? extends IMessage>> types = new HashMap<Integer, Class<? extends IMessage>>();
    private final Map<Integer, IMessageHandler<IMessage, ?>> clientHandlers = new HashMap<Integer, IMessageHandler<IMessage, ?>>();

    public SimpleNetworkWrapper(String channelName) { this.name = channelName; }

    /** Registers a packet type under a number, with its handler for the side that receives it. */
    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> messageHandler, Class<REQ> requestMessageType,
            int discriminator, Side side) {
        Integer known = discriminators.get(requestMessageType);
        if (known != null && known != discriminator) {
            throw new IllegalArgumentException(requestMessageType + " already registered as " + known + " on " + name);
        }
        discriminators.put(requestMessageType, discriminator);
        types.put(discriminator, requestMessageType);
        // A Side.SERVER handler is never created here, as nothing travels toward the server; Forge
        // registers it on the server's channel.
        if (side == Side.CLIENT) {
            clientHandlers.put(discriminator, (IMessageHandler<IMessage, ?>) newInstance(messageHandler));
        }
    }

    /** Encodes the message; when the player is the local client's, decodes a fresh copy and hands it to the client handler. */
    public void sendTo(IMessage message, EntityPlayerMP player) {
        ByteBuf buf = encode(message);
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || !player.func_110124_au().equals(mc.session)) {
            return; // another player's connection: the bytes go nowhere
        }
        int discriminator = buf.readUnsignedByte();
        IMessage copy = newInstance(types.get(discriminator));
        copy.fromBytes(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException(buf.readableBytes() + " bytes left after reading " + copy.getClass().getName());
        }
        IMessageHandler<IMessage, ?> handler = clientHandlers.get(discriminator);
        if (handler == null) throw new IllegalStateException("No client handler for " + copy.getClass().getName());
        // Runs at once on the caller's thread and drops any reply; Forge runs it on the client's
        // network thread and sends a non-null reply back.
        handler.onMessage(copy, new MessageContext());
    }

    private ByteBuf encode(IMessage message) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(discriminator);
        message.toBytes(buf);
        return buf;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + type.getName(), e);
        }
    }
}
