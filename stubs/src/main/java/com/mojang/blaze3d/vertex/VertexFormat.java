// Stand-in for Minecraft's VertexFormat (not the real class): the names of the elements each vertex carries, and the
// primitive modes a buffer can be drawn in.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final List<String> elements;

    public VertexFormat(List<String> elements) {
        this.elements = List.copyOf(elements);
    }

    public List<String> getElementNames() {
        return elements;
    }

    /** How vertices group into primitives. */
    public enum Mode {
        QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
