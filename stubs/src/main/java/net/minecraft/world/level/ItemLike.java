// Stand-in for Minecraft's ItemLike (not the real class): something that stands for an item (an item, or a block
// through its block item).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
