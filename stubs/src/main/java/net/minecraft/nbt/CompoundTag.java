// Stand-in for Minecraft's CompoundTag (not the real class): named tags, written as SNBT {key:value,...} in the
// order they were first put.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    /**
     * Insertion-ordered here; the game's compound keeps tags in a hash map.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    /** put: stores the tag under key, returns the tag it replaced (or null). */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }

    /** putString. */
    public void m_128359_(String key, String value) {
        m_128365_(key, StringTag.valueOf(value));
    }

    /** putInt. */
    public void m_128405_(String key, int value) {
        m_128365_(key, IntTag.valueOf(value));
    }

    public void putByte(String key, byte value) {
        m_128365_(key, ByteTag.valueOf(value));
    }

    /** putBoolean: stored as a byte 1b / 0b. */
    public void m_128379_(String key, boolean value) {
        m_128365_(key, ByteTag.valueOf(value));
    }

    /** contains(key). */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type id); type 99 accepts any number. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        if (tag.getId() == type) return true;
        return type == TAG_ANY_NUMERIC && tag instanceof NumericTag;
    }

    /** getString: the string under key, "" if absent or not a string. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    /** getInt: the number under key, 0 if absent or not a number. */
    public int m_128451_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    public byte getByte(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsByte() : 0;
    }

    /** getBoolean: true when the number under key is not 0. */
    public boolean m_128471_(String key) {
        return getByte(key) != 0;
    }

    /** The compound under key, or a new empty compound (not stored) if absent or not a compound. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList: the list under key if its elements have that type (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list) {
            if (list.isEmpty() || list.getElementType() == elementType) return list;
        }
        return new ListTag();
    }

    /** copy (deep). */
    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) copy.tags.put(e.getKey(), e.getValue().m_6426_());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String key = e.getKey();
            sb.append(PLAIN_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key));
            sb.append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
