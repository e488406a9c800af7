// Stand-in for Minecraft's TooltipFlag (not the real class): the tooltip mode the game passes to appendHoverText; only
// NORMAL, as advanced tooltips (F3+H) are off.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
