// Stand-in for Minecraft's Entity (not the real class): a thing in a level with a position, a facing and an id.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private Direction facing = Direction.NORTH;
    protected UUID uuid = UUID.randomUUID();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** distanceToSqr: the square of the distance from the entity's position to the point. */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** getDirection: the horizontal direction the entity faces. */
    public Direction m_6350_() {
        // A stored field, NORTH until set; Minecraft derives it from the entity's yaw.
        return facing;
    }

    /** Turns the entity to face a horizontal direction. */
    public void setFacing(Direction facing) {
        if (!facing.isHorizontal()) throw new IllegalArgumentException("Not a horizontal direction: " + facing);
        this.facing = facing;
    }

    /** discard: takes the entity out of its level. */
    public void m_146870_() {
        if (level != null) level.removeEntity(this);
    }
}
