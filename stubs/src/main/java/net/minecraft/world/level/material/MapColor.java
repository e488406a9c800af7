// Stand-in for Minecraft's MapColor (not the real class): the colour a block shows on maps.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    /** WOOD */
    public static final MapColor f_283825_ = new MapColor(13, 0x8F7748);

    public final int id;
    public final int col;

    public MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
