// Stand-in for Minecraft's InventoryMenu (not the real class): the menu over a player's own inventory, one menu slot for
// each inventory slot in the same order.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        // No crafting or armor slots, unlike Minecraft's InventoryMenu, so menu index equals
        // inventory index.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            m_38897_(new Slot(inventory, i));
        }
    }
}
