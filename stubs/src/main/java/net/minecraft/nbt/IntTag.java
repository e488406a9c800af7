// Stand-in for Minecraft's IntTag (not the real class): an int, written as SNBT "3".
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        // Always a new tag here; Minecraft's IntTag.valueOf reuses cached instances for small
        // values.
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public int getAsInt() {
        return value;
    }

    @Override
    public byte getAsByte() {
        return (byte) value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntTag other && other.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
