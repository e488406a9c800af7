// Stand-in for Minecraft's player Inventory (not the real class): 36 main slots (0-8 the hotbar) and the offhand slot.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    /**
     * No armor slots here, so the offhand is 36; in Minecraft armor takes 36-39 and the offhand is
     * 40.
     */
    public static final int SLOT_OFFHAND = 36;

    /** selected: the hotbar slot (0-8) held in the main hand. */
    public int f_35977_;
    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE + 1];

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.f_41583_);
    }

    /** getContainerSize */
    public int m_6643_() {
        return items.length;
    }

    /** getItem */
    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    /** setItem */
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    /** getSelected: the stack in the selected hotbar slot. */
    public ItemStack m_36056_() {
        return isHotbarSlot(f_35977_) ? items[f_35977_] : ItemStack.f_41583_;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    /** removeItemNoUpdate: takes the whole stack out of the slot. */
    public ItemStack m_8016_(int slot) {
        ItemStack stack = items[slot];
        items[slot] = ItemStack.f_41583_;
        return stack;
    }

    /**
     * add: puts the stack into the inventory, first onto stacks of the same item and tag with room left (the selected
     * slot, the offhand, then the main slots), then into empty main slots. The added part is taken from the given stack;
     * true when all of it went in, false when the inventory is full.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        while (!stack.m_41619_()) {
            int slot = slotWithRemainingSpace(stack);
            if (slot >= 0) {
                ItemStack there = items[slot];
                int moved = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
                there.setCount(there.getCount() + moved);
                stack.setCount(stack.getCount() - moved);
                continue;
            }
            slot = freeSlot();
            if (slot < 0) return false;
            int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
            ItemStack placed = stack.copy();
            placed.setCount(moved);
            items[slot] = placed;
            stack.setCount(stack.getCount() - moved);
        }
        return true;
    }

    private int slotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(m_36056_(), stack)) return f_35977_;
        if (hasRemainingSpaceForItem(items[SLOT_OFFHAND], stack)) return SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (hasRemainingSpaceForItem(items[i], stack)) return i;
        }
        return -1;
    }

    private static boolean hasRemainingSpaceForItem(ItemStack there, ItemStack stack) {
        return !there.m_41619_() && ItemStack.isSameItemSameTags(there, stack) && there.getCount() < there.getMaxStackSize();
    }

    /** getFreeSlot: the first empty main slot, or -1. */
    public int freeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (items[i].m_41619_()) return i;
        }
        return -1;
    }
}
