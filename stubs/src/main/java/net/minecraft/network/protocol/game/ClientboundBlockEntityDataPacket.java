// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (not the real class): a block entity's update tag, sent to
// the client with its position and type. The tag travels as SNBT text.
package net.minecraft.network.protocol.game;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ClientboundBlockEntityDataPacket implements Packet<Object> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag;
    }

    /** Reads a packet written by write. */
    public ClientboundBlockEntityDataPacket(FriendlyByteBuf buf) throws CommandSyntaxException {
        this.pos = buf.m_130135_();
        this.type = BuiltInRegistries.BLOCK_ENTITY_TYPE.m_7745_(new ResourceLocation(buf.m_130277_()));
        this.tag = TagParser.m_129359_(new String(buf.m_130101_(buf.readableBytes()), StandardCharsets.UTF_8));
    }

    /** create: the packet carrying the block entity's update tag. */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getType(), blockEntity.m_5995_());
    }

    @Override
    public void write(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.m_7981_(type);
        buf.m_130070_(id == null ? "" : id.toString());
        buf.m_130087_(tag.toString().getBytes(StandardCharsets.UTF_8));
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    /** The update tag. */
    public CompoundTag getTag() {
        return tag;
    }
}
