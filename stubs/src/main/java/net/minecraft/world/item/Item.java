// Stand-in for Minecraft's Item (not the real class): a kind of item, with its stack size and the overridable use,
// name, glint and tooltip.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Each block's item, filled as block items are made. */
    static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    /** The block's item, or AIR when it has none. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** use: right-click with the item in hand; by default does nothing (PASS with the held stack). */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }

    /** "item.<namespace>.<path>" of the item's registry id. */
    public String getDescriptionId() {
        return makeDescriptionId("item", BuiltInRegistries.f_257033_.m_7981_(this));
    }

    static String makeDescriptionId(String kind, ResourceLocation id) {
        // An id of null gives kind + ".unregistered" in this stub, where Minecraft gives kind +
        // ".unregistered_sadface".
        if (id == null) return kind + ".unregistered";
        return kind + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** getName: the stack's name, by default the translation of the description id. */
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(getDescriptionId());
    }

    /** isFoil: whether the stack shows the enchantment glint; by default when it has enchantments. */
    public boolean m_5812_(ItemStack stack) {
        return stack.m_41783_() != null && !stack.m_41783_().m_128437_("Enchantments", 10).isEmpty();
    }

    /** appendHoverText: adds the item's own tooltip lines; by default none. */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id != null ? id.getPath() : super.toString();
    }

    public static class Properties {
        int maxStackSize = 64;

        /** stacksTo */
        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
