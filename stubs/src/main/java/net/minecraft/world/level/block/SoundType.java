// Stand-in for Minecraft's SoundType (not the real class): the sounds a block makes, as a value blocks are given (the
// stand-in plays no sounds).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    /** WOOD */
    public static final SoundType f_56736_ = new SoundType();
}
