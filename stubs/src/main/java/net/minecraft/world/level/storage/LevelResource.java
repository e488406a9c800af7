// Stand-in for Minecraft's LevelResource (not the real class): a path inside the world folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    /** The world folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    /** The path relative to the world folder. */
    public String getId() {
        return id;
    }
}
