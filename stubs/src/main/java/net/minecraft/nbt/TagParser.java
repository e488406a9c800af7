// Stand-in for Minecraft's TagParser (not the real class): reads SNBT text, such as CompoundTag.toString writes, back
// into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** parseTag: the compound the whole text stands for; throws on bad text or text left over. */
    public static CompoundTag m_129359_(String snbt) throws CommandSyntaxException {
        TagParser parser = new TagParser(snbt);
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.pos < snbt.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (peek() != '}') {
            int keyStart = pos;
            String key = readKey();
            if (key.isEmpty()) {
                pos = keyStart;
                throw error("Expected key");
            }
            expect(':');
            tag.m_128365_(key, readValue());
            if (!readSeparator()) break;
            skipWhitespace();
            if (pos >= text.length()) throw error("Expected key");
        }
        expect('}');
        return tag;
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        skipWhitespace();
        while (peek() != ']') {
            int valueStart = pos;
            Tag value = readValue();
            if (!list.isEmpty() && value.getId() != list.getElementType()) {
                pos = valueStart;
                throw error("Can't insert a tag of type " + value.getId() + " into a list of type " + list.getElementType());
            }
            list.add(value);
            if (!readSeparator()) break;
            skipWhitespace();
            if (pos >= text.length()) throw error("Expected value");
        }
        expect(']');
        return list;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        char c = peek();
        if (c == '{') return readCompound();
        // A typed array such as [I;1,2] fails here with "Expected ']'", because "I" is read as a
        // string element and ';' ends it; the game reads byte, int and long arrays.
        if (c == '[') return readList();
        if (c == '"' || c == '\'') return StringTag.valueOf(readQuoted());
        int start = pos;
        String token = readUnquoted();
        if (token.isEmpty()) throw error("Expected value");
        try {
            // Only byte and int tokens become numbers in this stub: tokens the game reads as
            // short, long, float or double, such as 5s, 5L, 1.5f or plain 1.5, are kept here as
            // string tags.
            if (BYTE.matcher(token).matches()) return ByteTag.valueOf(Byte.parseByte(token.substring(0, token.length() - 1)));
            if (INT.matcher(token).matches()) return IntTag.valueOf(Integer.parseInt(token));
        } catch (NumberFormatException outOfRange) {
            // too large for its type: kept as text, as the game does
        }
        if (token.equalsIgnoreCase("true")) return ByteTag.valueOf(true);
        if (token.equalsIgnoreCase("false")) return ByteTag.valueOf(false);
        return StringTag.valueOf(text.substring(start, pos));
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        char c = peek();
        return c == '"' || c == '\'' ? readQuoted() : readUnquoted();
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\') {
                if (pos >= text.length()) break;
                char escaped = text.charAt(pos);
                if (escaped != '\\' && escaped != quote) throw error("Invalid escape sequence '\\" + escaped + "' in quoted string");
                sb.append(escaped);
                pos++;
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < text.length() && isUnquotedChar(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    private static boolean isUnquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Skips a ',' after an element; false when there is none (the end of the compound or list must follow). */
    private boolean readSeparator() {
        skipWhitespace();
        if (pos < text.length() && text.charAt(pos) == ',') {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (pos >= text.length() || text.charAt(pos) != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private char peek() throws CommandSyntaxException {
        if (pos >= text.length()) throw error("Unexpected end of text");
        return text.charAt(pos);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, text, pos);
    }
}
