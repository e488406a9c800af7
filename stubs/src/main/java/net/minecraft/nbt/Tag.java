// Stand-in for Minecraft's Tag (not the real class): a value of NBT data, written as SNBT text by toString.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    /** Accepted by CompoundTag contains(key, type): any number. */
    int TAG_ANY_NUMERIC = 99;

    /** The type id: 1 byte, 3 int, 8 string, 9 list, 10 compound. */
    byte getId();

    /** copy (deep). */
    Tag m_6426_();
}
