/*
 * Carries the HUD row definitions from server to client: toBytes writes the row count as a varint
 * followed by each row's own encoding, and fromBytes reads them back in that order into a fresh
 * list. The handler then passes the decoded rows to whichever receiver StatusworksNetwork holds at
 * that moment.
 */
package com.veldemex.statusworks.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * Server → client: the HUD definitions, one {@link HudDefinition} per row.
 */
public final class TableMessage implements IMessage {

    List<HudDefinition> rows = new ArrayList<HudDefinition>();

    /** Required by the messaging system. */
    public TableMessage() {}

    TableMessage(List<HudDefinition> rows) {
        this.rows = rows;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The count is written as a varint of at most 5 bytes, and fromBytes reads it back with
        // the same limit before any rows.
        ByteBufUtils.writeVarInt(buf, rows.size(), 5);
        for (HudDefinition row : rows) {
            row.write(buf);
        }
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        int n = ByteBufUtils.readVarInt(buf, 5);
        rows = new ArrayList<HudDefinition>(n);
        for (int i = 0; i < n; i++) {
            rows.add(HudDefinition.read(buf));
        }
    }

    /** Runs on the client's netty IO thread; hands the rows to the installed receiver. */
    public static final class Handler implements IMessageHandler<TableMessage, IMessage> {

        @Override
        public IMessage onMessage(TableMessage message, MessageContext ctx) {
            // Reading the volatile field once into a local keeps the null check and the call on
            // the same receiver, even if it is replaced meanwhile.
            ClientReceiver r = StatusworksNetwork.receiver;
            if (r != null) {
                r.onTable(message.rows);
            }
            // Returning null sends no reply to the server.
            return null;
        }
    }
}
