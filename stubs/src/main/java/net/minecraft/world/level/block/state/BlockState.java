// Stand-in for Minecraft's BlockState (not the real class): a block with one set of property values; written as text
// "namespace:block[name=value,...]" (toText / parse) for the world's save.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    /** is(block) */
    public boolean m_60713_(Block block) {
        return owner == block;
    }

    /** getBlock */
    public Block m_60734_() {
        return owner;
    }

    public boolean isAir() {
        // Only Blocks.AIR counts as air in this stub; in Minecraft, cave air and void air are air
        // too.
        return owner == Blocks.AIR;
    }

    /** Whether the block has a block entity. */
    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    /** The block's id and the values, e.g. "smartbooks:smart_bookshelf[books=0,facing=north]". */
    public String toText() {
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(owner);
        String values = valuesText();
        return (id == null ? "unregistered" : id.toString()) + (values.isEmpty() ? "" : "[" + values + "]");
    }

    /** The state written by toText. Values the block does not have (any more) are left at their defaults; an unknown
     *  block throws IllegalArgumentException. */
    public static BlockState parse(String text) {
        int bracket = text.indexOf('[');
        String id = bracket < 0 ? text.trim() : text.substring(0, bracket).trim();
        Block block = BuiltInRegistries.BLOCK.m_7745_(new ResourceLocation(id));
        if (block == null) throw new IllegalArgumentException("Unknown block " + id);
        BlockState state = block.m_49966_();
        if (bracket < 0) return state;
        int end = text.lastIndexOf(']');
        if (end < bracket) throw new IllegalArgumentException("Missing ']' in " + text);
        for (String pair : text.substring(bracket + 1, end).split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            Property<?> property = block.getStateDefinition().getProperty(pair.substring(0, eq).trim());
            if (property != null) state = withText(state, property, pair.substring(eq + 1).trim());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withText(BlockState state, Property<T> property, String value) {
        Optional<T> parsed = property.getValue(value);
        return parsed.isPresent() ? state.m_61124_(property, parsed.get()) : state;
    }
}
