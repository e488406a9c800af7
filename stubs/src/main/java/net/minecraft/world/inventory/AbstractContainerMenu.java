// Stand-in for Minecraft's AbstractContainerMenu (not the real class): the slots a player sees and the stack held on the
// cursor. On the server, broadcastChanges sends each changed stack, as a copy, to the client's copy of the menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** The slot number that stands for the cursor stack in a slot change. */
    public static final int CARRIED_SLOT = -1;

    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private ItemStack remoteCarried = ItemStack.f_41583_;
    private BiConsumer<Integer, ItemStack> remote;

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        remoteSlots.add(ItemStack.f_41583_);
        return slot;
    }

    /** getCarried: the stack on the cursor. */
    public ItemStack m_142621_() {
        return carried;
    }

    /**
     * For the game: links this server menu to the client. Each change goes to remote as (slot, copy of the stack), the
     * cursor as slot CARRIED_SLOT; all slots are sent once now.
     */
    public void setRemote(BiConsumer<Integer, ItemStack> remote) {
        this.remote = remote;
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack stack = f_38839_.get(i).m_7993_().copy();
            remoteSlots.set(i, stack);
            remote.accept(i, stack.copy());
        }
        remoteCarried = carried.copy();
        remote.accept(CARRIED_SLOT, remoteCarried.copy());
    }

    /** broadcastChanges: sends every stack that differs from what the client was last sent. */
    public void m_38946_() {
        if (remote == null) return;
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack stack = f_38839_.get(i).m_7993_();
            if (!ItemStack.matches(stack, remoteSlots.get(i))) {
                ItemStack copy = stack.copy();
                remoteSlots.set(i, copy);
                remote.accept(i, copy.copy());
            }
        }
        if (!ItemStack.matches(carried, remoteCarried)) {
            remoteCarried = carried.copy();
            remote.accept(CARRIED_SLOT, remoteCarried.copy());
        }
    }

    /** On the client: takes a stack the server sent for a slot (or the cursor). */
    public void setRemoteItem(int slot, ItemStack stack) {
        if (slot == CARRIED_SLOT) {
            carried = stack;
        } else {
            f_38839_.get(slot).m_5852_(stack);
        }
    }
}
