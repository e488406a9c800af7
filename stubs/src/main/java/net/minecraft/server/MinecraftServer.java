// Stand-in for Minecraft's MinecraftServer (not the real class): the integrated server of a single-player game, with one
// level, its players and its commands; its queued work runs on the server's turn of the game loop.
package net.minecraft.server;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer extends BlockableEventLoop {
    private final File serverDirectory;
    private final Path worldPath;
    private final ServerLevel overworld;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> commandDispatcher = new CommandDispatcher<>();

    /** gameDirectory: the game folder; the world is its saves/&lt;worldName&gt;/ folder. */
    public MinecraftServer(File gameDirectory, String worldName) {
        this.serverDirectory = gameDirectory;
        this.worldPath = gameDirectory.toPath().resolve("saves").resolve(worldName);
        this.overworld = new ServerLevel(this);
    }

    /** getWorldPath: the path of the resource inside the world folder. */
    public Path m_129843_(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    /** getServerDirectory: the game folder. */
    public File m_6237_() {
        return serverDirectory;
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        // Only the overworld here; Minecraft gives every loaded dimension.
        return List.of(overworld);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return overworld;
    }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
        return commandDispatcher;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** The player with that id, or null. */
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) return player;
        }
        return null;
    }
}
