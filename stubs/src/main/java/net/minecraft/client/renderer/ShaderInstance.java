// Stand-in for Minecraft's ShaderInstance (not the real class): a shader program, as a value the renderer holds
// (the stand-in's Tesselator draws without shaders).
package net.minecraft.client.renderer;

/**
 * Empty here, unlike the game's shader program.
 */
public class ShaderInstance {
}
