// Stand-in for Minecraft's DefaultVertexFormat (not the real class): the vertex formats the mod uses.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat();
}
