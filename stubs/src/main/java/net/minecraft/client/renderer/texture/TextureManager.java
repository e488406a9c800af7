// Stand-in for Minecraft's TextureManager (not the real class): the textures by location. Registering a new texture
// under a taken location closes the one it replaces, as the game does.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        // Unlike the game, no load call first; only stored.
        AbstractTexture old = byPath.put(location, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /** getTexture: the texture registered there, or null (the game has no texture files to load it from here). */
    public AbstractTexture m_118506_(ResourceLocation location) {
        return byPath.get(location);
    }
}
