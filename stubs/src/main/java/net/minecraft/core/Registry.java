// Stand-in for Minecraft's Registry (not the real class): a map between ids and the game objects registered under them.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Registers value under id; an id or a value can only be registered once. */
    public synchronized T register(ResourceLocation id, T value) {
        // Never frozen here; the game's registries refuse new entries once frozen.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Already registered as " + byValue.get(value) + ": " + value);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** getKey: the id the value is registered under, or null. */
    public synchronized ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }

    /** containsKey. */
    public synchronized boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    /** get: the value registered under id, or null. */
    public synchronized T m_7745_(ResourceLocation id) {
        return byId.get(id);
    }
}
