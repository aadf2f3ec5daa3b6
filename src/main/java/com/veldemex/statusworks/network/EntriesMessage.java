/*
 * Carries changes to a client's own entries in the same layout as the audience message, but
 * without an entity id: a snapshot flag, then a size-prefixed list of changed entries and a
 * size-prefixed list of removed keys. fromBytes reads the fields in exactly the order toBytes
 * writes them, and the handler forwards them to the registered client receiver.
 */
package com.veldemex.statusworks.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/** Server to client: the states decided for the rows assigned to you. */
public final class EntriesMessage implements IMessage
{
    boolean snapshot;
    List<HudEntry> changed = new ArrayList<>();
    List<String> removed = new ArrayList<>();

    public EntriesMessage()
    {
    }

    EntriesMessage(boolean snapshot, List<HudEntry> changed, List<String> removed)
    {
        this.snapshot = snapshot;
        this.changed = changed;
        this.removed = removed;
    }

    @Override
    public void toBytes(ByteBuf buf)
    {
        buf.writeBoolean(this.snapshot);
        ByteBufUtils.writeVarInt(buf, this.changed.size(), 5);
        for (HudEntry e : this.changed) e.write(buf);
        ByteBufUtils.writeVarInt(buf, this.removed.size(), 5);
        for (String key : this.removed) ByteBufUtils.writeUTF8String(buf, key);
    }

    @Override
    public void fromBytes(ByteBuf buf)
    {
        this.snapshot = buf.readBoolean();
        // The 5-byte varint limit must match the one toBytes writes with; the count also sizes the
        // list up front.
        int n = ByteBufUtils.readVarInt(buf, 5);
        this.changed = new ArrayList<>(n);
        for (int i = 0; i < n; i++) this.changed.add(HudEntry.read(buf));
        int m = ByteBufUtils.readVarInt(buf, 5);
        this.removed = new ArrayList<>(m);
        for (int i = 0; i < m; i++) this.removed.add(ByteBufUtils.readUTF8String(buf));
    }

    public static final class Handler implements IMessageHandler<EntriesMessage, IMessage>
    {
        @Override
        public IMessage onMessage(EntriesMessage message, MessageContext ctx)
        {
            // A message that arrives with no receiver set is discarded.
            ClientReceiver receiver = StatusworksNetwork.receiver;
            if (receiver != null)
            {
                receiver.onEntries(message.snapshot, message.changed, message.removed);
            }
            return null;
        }
    }
}
