// Stand-in for Minecraft's BlockEntity (not the real class): the data object of a block at a position, saved into and
// loaded from NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    /** saveAdditional: writes the entity's own data into tag; the base writes nothing. */
    protected void m_183515_(CompoundTag tag) {
    }

    /** load: reads the entity's data back from tag; the base reads nothing. */
    public void m_142466_(CompoundTag tag) {
    }

    /** saveWithoutMetadata: a new tag with the entity's data (through saveAdditional), without id or position. */
    public final CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** getUpdateTag: the data sent to clients with the chunk; by default an empty tag. */
    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    /** getUpdatePacket: the packet sent to clients when the block changes; by default none. */
    public Packet<?> m_58483_() {
        return null;
    }

    /** setChanged: marks the entity's data as changed since it was last saved. */
    public void m_6596_() {
        // Only a flag is set in this stub; Minecraft also marks the chunk as unsaved and updates
        // nearby comparators.
        changed = true;
    }

    /** Called by the game once it has saved the entity. */
    public void clearChanged() {
        changed = false;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    /** Called by the level when the block at the entity's position changes state. */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }
}
