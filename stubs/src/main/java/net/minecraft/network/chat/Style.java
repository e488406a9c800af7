// Stand-in for Minecraft's Style (not the real class): a text's colour and formats (bold, italic, ...); immutable.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

/**
 * Holds only colour and formats: no click or hover events, insertion or font, unlike Minecraft's
 * Style.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);

    private final ChatFormatting color;
    private final boolean bold;
    private final boolean italic;
    private final boolean underlined;
    private final boolean strikethrough;
    private final boolean obfuscated;

    private Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
                  boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    /** This style with the formatting added: a colour replaces the colour, a format is switched on, RESET clears all. */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case RESET -> EMPTY;
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            default -> new Style(format, bold, italic, underlined, strikethrough, obfuscated);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return style;
    }

    /** The formattings this style is made of: the colour first, then the formats. */
    public List<ChatFormatting> getFormats() {
        List<ChatFormatting> list = new ArrayList<>();
        if (color != null) list.add(color);
        if (obfuscated) list.add(ChatFormatting.OBFUSCATED);
        if (bold) list.add(ChatFormatting.BOLD);
        if (strikethrough) list.add(ChatFormatting.STRIKETHROUGH);
        if (underlined) list.add(ChatFormatting.UNDERLINE);
        if (italic) list.add(ChatFormatting.ITALIC);
        return list;
    }
}
