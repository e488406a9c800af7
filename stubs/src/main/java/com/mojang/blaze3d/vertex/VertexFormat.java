// Stand-in for Minecraft's VertexFormat (not the real class): a layout of the elements each vertex carries (the
// Tesselator draws each vertex's position and colour), and the primitive modes a buffer can be drawn in.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    /** How vertices group into primitives. */
    public enum Mode {
        /**
         * Only QUADS here; the game's Mode also has line and triangle modes.
         */
        QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
