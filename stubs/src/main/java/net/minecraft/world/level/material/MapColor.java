// Stand-in for Minecraft's MapColor (not the real class): the colour a block shows on maps, as a value blocks are
// given (the stand-in draws no maps).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor();
    /** WOOD */
    public static final MapColor f_283825_ = new MapColor();
}
