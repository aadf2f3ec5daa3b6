/*
 * Carries one emitter's particle-entry changes from the server to one client. toBytes writes the
 * entity id, the snapshot flag, the changed entries and then the removed keys. fromBytes reads
 * them back in exactly that order, and the handler passes them to the registered client receiver.
 * The sender sets the snapshot flag when the player held nothing for that emitter before.
 */
package com.veldemex.statusworks.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/** Server to one client: what changed in the particle entries of one emitter the client may see. */
public final class AudienceEntriesMessage implements IMessage
{
    int entity;
    boolean snapshot;
    List<HudEntry> changed = new ArrayList<>();
    List<String> removed = new ArrayList<>();

    /**
     * The public no-argument constructor lets the network layer create an empty message before
     * filling it through fromBytes.
     */
    public AudienceEntriesMessage()
    {
    }

    AudienceEntriesMessage(int entity, boolean snapshot, List<HudEntry> changed, List<String> removed)
    {
        this.entity = entity;
        this.snapshot = snapshot;
        this.changed = changed;
        this.removed = removed;
    }

    @Override
    public void toBytes(ByteBuf buf)
    {
        buf.writeInt(this.entity);
        buf.writeBoolean(this.snapshot);
        // Each list is prefixed with its size as a varint of at most 5 bytes, and fromBytes must
        // read it with the same limit.
        ByteBufUtils.writeVarInt(buf, this.changed.size(), 5);
        for (HudEntry e : this.changed) e.write(buf);
        ByteBufUtils.writeVarInt(buf, this.removed.size(), 5);
        for (String key : this.removed) ByteBufUtils.writeUTF8String(buf, key);
    }

    @Override
    public void fromBytes(ByteBuf buf)
    {
        this.entity = buf.readInt();
        this.snapshot = buf.readBoolean();
        int n = ByteBufUtils.readVarInt(buf, 5);
        this.changed = new ArrayList<>(n);
        for (int i = 0; i < n; i++) this.changed.add(HudEntry.read(buf));
        int m = ByteBufUtils.readVarInt(buf, 5);
        this.removed = new ArrayList<>(m);
        for (int i = 0; i < m; i++) this.removed.add(ByteBufUtils.readUTF8String(buf));
    }

    public static final class Handler implements IMessageHandler<AudienceEntriesMessage, IMessage>
    {
        @Override
        public IMessage onMessage(AudienceEntriesMessage message, MessageContext ctx)
        {
            // With no receiver set, the message is dropped; returning null means no reply is sent.
            ClientReceiver receiver = StatusworksNetwork.receiver;
            if (receiver != null)
            {
                receiver.onAudience(message.entity, message.snapshot, message.changed, message.removed);
            }
            return null;
        }
    }
}
