// Stand-in for Minecraft's ByteTag (not the real class): a byte, written as SNBT "1b"; booleans are stored as bytes.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) {
        // Each call builds a new tag here, whereas Minecraft's ByteTag.valueOf hands out cached
        // instances.
        return new ByteTag(value);
    }

    public static ByteTag valueOf(boolean value) {
        return new ByteTag(value ? (byte) 1 : (byte) 0);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag m_6426_() {
        return this;
    }

    @Override
    public int getAsInt() {
        return value;
    }

    @Override
    public byte getAsByte() {
        return value;
    }

    @Override
    public String toString() {
        return value + "b";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteTag other && other.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
