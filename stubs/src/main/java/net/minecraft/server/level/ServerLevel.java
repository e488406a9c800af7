// Stand-in for Minecraft's ServerLevel (not the real class): the server side's level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server) {
        super(false, server);
    }

    /** getEntities: the entities of that type that pass the predicate. */
    public <T extends Entity> List<T> m_143280_(EntityType<T> type, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities()) {
            T cast = type.m_141992_(entity);
            if (cast != null && predicate.test(cast)) found.add(cast);
        }
        return found;
    }
}
