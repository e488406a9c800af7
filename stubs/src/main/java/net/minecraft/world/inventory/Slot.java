// Stand-in for Minecraft's Slot (not the real class): one slot of a menu, showing one slot of an inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Inventory container;
    private final int slot;

    public Slot(Inventory container, int slot) {
        this.container = container;
        this.slot = slot;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return container.m_8020_(slot);
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
    }
}
