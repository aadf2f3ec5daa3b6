/*
 * Tells one client that an emitter left its audience. Only the entity id travels, written and read
 * as a single int, and the handler passes it to the registered client receiver so it can drop what
 * it holds for that emitter.
 */
package com.veldemex.statusworks.network;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Server to one client: this emitter left your audience, drop everything held for it.
 */
public final class AudienceRemoveMessage implements IMessage
{
    int entity;

    public AudienceRemoveMessage()
    {
    }

    AudienceRemoveMessage(int entity)
    {
        this.entity = entity;
    }

    @Override
    public void toBytes(ByteBuf buf)
    {
        buf.writeInt(this.entity);
    }

    @Override
    public void fromBytes(ByteBuf buf)
    {
        this.entity = buf.readInt();
    }

    public static final class Handler implements IMessageHandler<AudienceRemoveMessage, IMessage>
    {
        @Override
        public IMessage onMessage(AudienceRemoveMessage message, MessageContext ctx)
        {
            // If no receiver is set, the removal is ignored; null means no reply.
            ClientReceiver receiver = StatusworksNetwork.receiver;
            if (receiver != null)
            {
                receiver.onAudienceRemove(message.entity);
            }
            return null;
        }
    }
}
