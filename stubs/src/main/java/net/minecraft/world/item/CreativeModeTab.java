// Stand-in for Minecraft's CreativeModeTab (not the real class): only the type the tab keys name; the tabs' contents
// are gathered through Forge's BuildCreativeModeTabContentsEvent.
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}
