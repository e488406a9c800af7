// Stand-in for Minecraft's Component (not the real class): a chat text, literal or translated, with a style and
// appended siblings; getString gives the plain text.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The plain text: this component's own text followed by its siblings' texts. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }
}
