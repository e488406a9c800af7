// Stand-in for Minecraft's GameRenderer (not the real class): only the shaders the mod asks it for.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR_SHADER = new ShaderInstance();

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() {
        // Never null here; the game's is null until shaders load.
        return POSITION_COLOR_SHADER;
    }
}
