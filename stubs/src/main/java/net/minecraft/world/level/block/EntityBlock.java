// Stand-in for Minecraft's EntityBlock (not the real class): a block that has a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /** newBlockEntity: a new block entity for the block placed at pos (or null). */
    BlockEntity m_142194_(BlockPos pos, BlockState state);
}
