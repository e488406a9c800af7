// Stand-in for Minecraft's Level (not the real class): the blocks, block entities and entities of one world, on the
// server side or on the client side.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    private final boolean isClientSide;
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    /** server: the server this level belongs to; null on the client. */
    public Level(boolean isClientSide, MinecraftServer server) {
        this.isClientSide = isClientSide;
        this.server = server;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return isClientSide;
    }

    /** getServer: null on the client. */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getBlockState: air where no block has been set. */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.m_49966_();
    }

    /** getBlockEntity, or null. */
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * setBlock: puts the state at pos; false when it is already there. The old state's block is told through onRemove;
     * a block with an entity gets a new one when it has none there yet.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60734_() == Blocks.AIR) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        // As in the game, the old block hears of every change; it tells a change of kind from a change of state itself.
        old.m_60734_().m_6810_(old, this, pos, state, false);
        Block block = state.m_60734_();
        if (block instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity == null) {
                blockEntity = entityBlock.m_142194_(pos, state);
                if (blockEntity != null) setBlockEntity(blockEntity);
            } else {
                blockEntity.setBlockState(state);
            }
        }
        return true;
    }

    /** Puts a block entity at its position, in place of any there. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        blockEntities.remove(pos);
    }

    /** addFreshEntity: the entity joins this level. */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Takes the entity out of this level (what discard does). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The entities in this level, in the order they joined. */
    public List<Entity> getEntities() {
        return Collections.unmodifiableList(new ArrayList<>(entities));
    }

    /** The positions holding a block other than air, in the order they were set. */
    public List<BlockPos> getBlockPositions() {
        return new ArrayList<>(blocks.keySet());
    }
}
