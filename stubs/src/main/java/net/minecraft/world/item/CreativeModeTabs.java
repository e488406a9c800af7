// Stand-in for Minecraft's CreativeModeTabs (not the real class): the key of the Tools & Utilities tab.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    /** TOOLS_AND_UTILITIES */
    public static final ResourceKey<CreativeModeTab> f_256869_ =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, new ResourceLocation("tools_and_utilities"));
}
