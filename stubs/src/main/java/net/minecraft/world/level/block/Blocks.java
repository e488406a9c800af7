// Stand-in for Minecraft's Blocks (not the real class): only AIR, the block of an empty place.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.m_284310_());
}
