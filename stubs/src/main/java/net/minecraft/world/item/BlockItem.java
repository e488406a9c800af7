// Stand-in for Minecraft's BlockItem (not the real class): the item that places its block.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** The block's description id, "block.<namespace>.<path>". */
    @Override
    public String getDescriptionId() {
        return makeDescriptionId("block", BuiltInRegistries.BLOCK.m_7981_(block));
    }

    /** Places the block in the state it chooses for the context, and takes one item from the stack. */
    public InteractionResult place(BlockPlaceContext context) {
        BlockState state = block.m_5573_(context);
        if (state == null) return InteractionResult.FAIL;
        // Places without Minecraft's checks for a replaceable spot or collisions.
        context.getLevel().m_7731_(context.getClickedPos(), state, 11);
        context.getItemInHand().m_41774_(1);
        return InteractionResult.sidedSuccess(context.getLevel().m_5776_());
    }
}
