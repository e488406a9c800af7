// Stand-in for Minecraft's StringTag (not the real class): a string, written as SNBT in double quotes.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        if (value == null) throw new NullPointerException("Null string not allowed");
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    /** The text without quotes. */
    public String getAsString() {
        return value;
    }

    @Override
    public String toString() {
        return quoteAndEscape(value);
    }

    /** The text in double quotes, with backslashes and double quotes escaped by a backslash. */
    public static String quoteAndEscape(String text) {
        // Always double quotes; the game uses single quotes if double quotes come first.
        StringBuilder sb = new StringBuilder(text.length() + 2).append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '"') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
