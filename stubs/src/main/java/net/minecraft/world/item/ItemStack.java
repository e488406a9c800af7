// Stand-in for Minecraft's ItemStack (not the real class): an item, a count and an optional NBT tag.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** isEmpty: no item, AIR, or a count of 0 or less. */
    public boolean m_41619_() {
        return item == null || item == Items.AIR || count <= 0;
    }

    /** getItem: AIR for an empty stack. */
    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    public int getCount() {
        return m_41619_() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** shrink */
    public void m_41774_(int n) {
        setCount(count - n);
    }

    public int getMaxStackSize() {
        return m_41720_().getMaxStackSize();
    }

    /** getTag: null when the stack has none. */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** hasTag */
    public boolean m_41782_() {
        return tag != null;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** setTag (null removes it). */
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    /** getHoverName: the item's name for this stack. */
    public Component m_41786_() {
        return m_41720_().m_7626_(this);
    }

    public ItemStack copy() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** Whether both are empty, or have the same item, count and tag. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return a.getCount() == b.getCount() && isSameItemSameTags(a, b);
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    /** save: writes id, Count (as a byte) and tag (if any) into compound; returns it. */
    public CompoundTag m_41739_(CompoundTag compound) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        compound.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        compound.putByte("Count", (byte) count);
        if (tag != null) compound.m_128365_("tag", tag.m_6426_());
        return compound;
    }

    /** of: the stack a compound written by save stands for; EMPTY for an unknown item. */
    public static ItemStack m_41712_(CompoundTag compound) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(compound.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, compound.getByte("Count"));
        if (compound.m_128425_("tag", 10)) stack.tag = compound.getCompound("tag").m_6426_();
        return stack;
    }
}
