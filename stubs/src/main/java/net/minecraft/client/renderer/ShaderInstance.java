// Stand-in for Minecraft's ShaderInstance (not the real class): a shader program's name and the vertex format it
// reads.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class ShaderInstance {
    private final String name;
    private final VertexFormat vertexFormat;

    public ShaderInstance(String name, VertexFormat vertexFormat) {
        this.name = name;
        this.vertexFormat = vertexFormat;
    }

    public String getName() {
        return name;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }
}
