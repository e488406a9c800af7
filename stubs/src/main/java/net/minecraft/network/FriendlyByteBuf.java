// Stand-in for Minecraft's FriendlyByteBuf (not the real class): a growable byte buffer with a read position; numbers
// big-endian, VarInts as 7 bits a byte, strings and byte arrays prefixed by their VarInt length.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    /**
     * The game's FriendlyByteBuf has no no-argument constructor and wraps a Netty ByteBuf passed
     * to it; here the bytes live in a private array that starts at 64 bytes.
     */
    public FriendlyByteBuf() {
        this.data = new byte[64];
    }

    /** The bytes not read yet. */
    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void ensureWritable(int n) {
        if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
    }

    private void checkReadable(int n) {
        if (n > readableBytes()) {
            throw new IndexOutOfBoundsException("Reading " + n + " bytes, only " + readableBytes() + " readable");
        }
    }

    public FriendlyByteBuf writeByte(int value) {
        ensureWritable(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        checkReadable(1);
        return data[readerIndex++];
    }

    public short readUnsignedByte() {
        return (short) (readByte() & 0xFF);
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensureWritable(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    /**
     * Gives a byte array here; in the game readBytes(int) is Netty's and returns a ByteBuf of
     * those bytes.
     */
    public byte[] readBytes(int length) {
        checkReadable(length);
        byte[] bytes = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return bytes;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int value) {
        return writeByte(value >>> 24).writeByte(value >>> 16).writeByte(value >>> 8).writeByte(value);
    }

    public int readInt() {
        checkReadable(4);
        return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | (readByte() & 0xFF);
    }

    public FriendlyByteBuf writeLong(long value) {
        return writeInt((int) (value >>> 32)).writeInt((int) value);
    }

    public long readLong() {
        checkReadable(8);
        return (long) readInt() << 32 | (readInt() & 0xFFFFFFFFL);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** writeUtf: the string as UTF-8 bytes after their VarInt count. */
    public FriendlyByteBuf m_130070_(String text) {
        if (text.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    /** readUtf: a string written by writeUtf. */
    public String m_130277_() {
        int length = readVarInt();
        // Here a bad length throws IllegalStateException; the game's readUtf and readByteArray
        // throw Netty's DecoderException with the same messages.
        if (length < 0 || length > MAX_STRING_LENGTH * 3) {
            throw new IllegalStateException("The received encoded string buffer length is not allowed (" + length + ")");
        }
        String text = new String(readBytes(length), StandardCharsets.UTF_8);
        if (text.length() > MAX_STRING_LENGTH) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + ")");
        }
        return text;
    }

    /** writeByteArray: the bytes after their VarInt count. */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    /** readByteArray: bytes written by writeByteArray; throws when there are more than maxLength. */
    public byte[] m_130101_(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        return readBytes(length);
    }

    /** writeEnum: the constant's ordinal as a VarInt. */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    /** readEnum: the constant of that enum written by writeEnum. */
    public <T extends Enum<T>> T m_130066_(Class<T> enumClass) {
        return enumClass.getEnumConstants()[readVarInt()];
    }

    /** writeBlockPos: the position packed into a long. */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        return BlockPos.of(readLong());
    }
}
