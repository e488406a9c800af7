// The game stand-in's start (not the real game): writes the world (blocks with their states, block entities through
// saveWithoutMetadata, item entities and the player) into one SNBT text file in the world folder, and reads it back.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;

final class WorldSave {
    static final String FILE_NAME = "level.snbt";

    private WorldSave() {
    }

    static Path file(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve(FILE_NAME);
    }

    static void save(MinecraftServer server, ServerPlayer player) throws IOException {
        ServerLevel level = server.m_129783_();
        CompoundTag root = new CompoundTag();

        ListTag blocks = new ListTag();
        for (BlockPos pos : level.getBlockPositions()) {
            CompoundTag block = new CompoundTag();
            putPos(block, pos);
            block.m_128359_("state", level.m_8055_(pos).toText());
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity != null) {
                block.m_128365_("blockEntity", blockEntity.m_187482_());
                blockEntity.clearChanged();
            }
            blocks.add(block);
        }
        root.m_128365_("blocks", blocks);

        ListTag entities = new ListTag();
        for (ItemEntity item : level.m_143280_(EntityType.f_20461_, e -> true)) {
            // Only the item's id, position and stack are kept for an item entity in this stub,
            // unlike Minecraft, which also saves its motion, age, pickup delay and UUID, so these
            // are not carried across a reload here.
            CompoundTag entity = new CompoundTag();
            entity.m_128359_("id", EntityType.f_20461_.getId().toString());
            // Positions are kept as text: the NBT here has no floating-point tag.
            entity.m_128359_("x", Double.toString(item.m_20185_()));
            entity.m_128359_("y", Double.toString(item.m_20186_()));
            entity.m_128359_("z", Double.toString(item.m_20189_()));
            entity.m_128365_("Item", item.m_32055_().m_41739_(new CompoundTag()));
            entities.add(entity);
        }
        root.m_128365_("entities", entities);

        CompoundTag playerTag = new CompoundTag();
        playerTag.m_128359_("name", player.m_7755_().getString());
        playerTag.m_128405_("SelectedItemSlot", player.m_150109_().f_35977_);
        ListTag inventory = new ListTag();
        Inventory inv = player.m_150109_();
        for (int slot = 0; slot < inv.m_6643_(); slot++) {
            ItemStack stack = inv.m_8020_(slot);
            if (stack.m_41619_()) continue;
            CompoundTag item = stack.m_41739_(new CompoundTag());
            item.m_128405_("Slot", slot);
            inventory.add(item);
        }
        playerTag.m_128365_("Inventory", inventory);
        root.m_128365_("Player", playerTag);

        Path file = file(server);
        Files.createDirectories(file.getParent());
        // The whole world goes into one SNBT text file in this stub, unlike Minecraft, which keeps
        // chunks in binary NBT region files and each player in a separate player data file.
        Files.writeString(file, root.toString() + System.lineSeparator(), StandardCharsets.UTF_8);
    }

    /** Loads the saved world, if any, into the server's level and the player; returns a line for each thing skipped. */
    static List<String> load(MinecraftServer server, ServerPlayer player) throws IOException, CommandSyntaxException {
        List<String> skipped = new ArrayList<>();
        Path file = file(server);
        if (!Files.exists(file)) return skipped;
        CompoundTag root = TagParser.m_129359_(Files.readString(file, StandardCharsets.UTF_8).trim());
        ServerLevel level = server.m_129783_();

        ListTag blocks = root.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.m_128728_(i);
            BlockPos pos = new BlockPos(block.m_128451_("x"), block.m_128451_("y"), block.m_128451_("z"));
            BlockState state;
            try {
                state = BlockState.parse(block.m_128461_("state"));
            } catch (IllegalArgumentException e) {
                skipped.add("block at " + describe(pos) + ": " + e.getMessage());
                continue;
            }
            level.m_7731_(pos, state, 3);
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity != null && block.m_128425_("blockEntity", 10)) {
                blockEntity.m_142466_(block.getCompound("blockEntity"));
            }
        }

        ListTag entities = root.m_128437_("entities", 10);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag entity = entities.m_128728_(i);
            ItemStack stack = ItemStack.m_41712_(entity.getCompound("Item"));
            if (stack.m_41619_()) {
                skipped.add("item entity of unknown item " + entity.getCompound("Item").m_128461_("id"));
                continue;
            }
            Entity item = new ItemEntity(level, Double.parseDouble(entity.m_128461_("x")),
                    Double.parseDouble(entity.m_128461_("y")), Double.parseDouble(entity.m_128461_("z")), stack);
            level.m_7967_(item);
        }

        CompoundTag playerTag = root.getCompound("Player");
        Inventory inv = player.m_150109_();
        int selected = playerTag.m_128451_("SelectedItemSlot");
        if (Inventory.isHotbarSlot(selected)) inv.f_35977_ = selected;
        ListTag inventory = playerTag.m_128437_("Inventory", 10);
        for (int i = 0; i < inventory.size(); i++) {
            CompoundTag item = inventory.m_128728_(i);
            int slot = item.m_128451_("Slot");
            ItemStack stack = ItemStack.m_41712_(item);
            if (stack.m_41619_() || slot < 0 || slot >= inv.m_6643_()) {
                skipped.add("inventory slot " + slot + " (" + item.m_128461_("id") + ")");
                continue;
            }
            inv.m_6836_(slot, stack);
        }
        return skipped;
    }

    private static void putPos(CompoundTag tag, BlockPos pos) {
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
    }

    static String describe(BlockPos pos) {
        return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
    }
}
