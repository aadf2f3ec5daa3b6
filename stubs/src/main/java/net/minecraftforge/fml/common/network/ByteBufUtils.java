// Stand-in for net.minecraftforge.fml.common.network.ByteBufUtils: varints and UTF-8 strings over a netty ByteBuf.
package net.minecraftforge.fml.common.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public class ByteBufUtils {
    private ByteBufUtils() {}

    /** Writes 7 bits per byte, low first, high bit set while more follow; the value must fit in maxSize bytes. */
    public static void writeVarInt(ByteBuf to, int value, int maxSize) {
        if (varIntByteCount(value) > maxSize) {
            throw new IllegalArgumentException("Integer " + value + " is too big for " + maxSize + " bytes");
        }
        while ((value & ~0x7F) != 0) {
            to.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        to.writeByte(value);
    }

    public static int readVarInt(ByteBuf from, int maxSize) {
        int value = 0;
        for (int i = 0; ; i++) {
            // Forge's readVarInt first rejects a maxSize outside 1 to 5; no such check is made
            // here.
            if (i >= maxSize) throw new IllegalArgumentException("VarInt longer than " + maxSize + " bytes");
            byte b = from.readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
    }

    public static int varIntByteCount(int value) {
        int count = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            count++;
        }
        return count;
    }

    /** The UTF-8 bytes' length as a varint of at most 2 bytes, then the bytes. */
    public static void writeUTF8String(ByteBuf to, String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(to, bytes.length, 2);
        to.writeBytes(bytes);
    }

    public static String readUTF8String(ByteBuf from) {
        int length = readVarInt(from, 2);
        byte[] bytes = new byte[length];
        from.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
