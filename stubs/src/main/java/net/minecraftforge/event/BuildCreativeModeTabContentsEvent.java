// Stand-in for Forge's BuildCreativeModeTabContentsEvent (not the real class): posted on the mod bus for each creative
// tab; listeners add the stacks the tab shows.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /** accept(ItemLike): adds one of the item. */
    public void m_246326_(ItemLike item) {
        m_246342_(new ItemStack(item));
    }

    /** accept(ItemStack): adds the stack. */
    public void m_246342_(ItemStack stack) {
        if (stack.m_41619_()) throw new IllegalArgumentException("An empty stack can't be added to a creative tab");
        entries.add(stack);
    }

    /** The stacks added, in order. */
    public List<ItemStack> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
