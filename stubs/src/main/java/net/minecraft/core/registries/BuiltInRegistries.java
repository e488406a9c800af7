// Stand-in for Minecraft's BuiltInRegistries (not the real class): the block, block entity type and item registries,
// filled through Forge's RegisterEvent (air is there from the start).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.f_256747_);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(Registries.f_256922_);
    /** ITEM */
    public static final Registry<Item> f_257033_ = new Registry<>(Registries.f_256913_);

    static {
        // Only air is here; the game pre-registers every vanilla block and item.
        BLOCK.register(new ResourceLocation("air"), Blocks.AIR);
        f_257033_.register(new ResourceLocation("air"), Items.AIR);
    }

    /** The registry with that key, or null. */
    public static Registry<?> byKey(ResourceKey<?> key) {
        if (key.equals(Registries.f_256747_)) return BLOCK;
        if (key.equals(Registries.f_256922_)) return BLOCK_ENTITY_TYPE;
        if (key.equals(Registries.f_256913_)) return f_257033_;
        return null;
    }
}
