// Stand-in for Minecraft's BlockPos (not the real class): the integer x, y, z of a block.
package net.minecraft.core;

public class BlockPos {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int m_123341_() {
        return x;
    }

    /** getY */
    public int m_123342_() {
        return y;
    }

    /** getZ */
    public int m_123343_() {
        return z;
    }

    /** The next position in that direction. */
    public BlockPos relative(Direction direction) {
        return new BlockPos(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ());
    }

    /** Packs the position into a long: x and z 26 bits each, y 12 bits. */
    public long asLong() {
        long mXZ = (1L << XZ_BITS) - 1;
        long mY = (1L << Y_BITS) - 1;
        return (x & mXZ) << (XZ_BITS + Y_BITS) | (z & mXZ) << Y_BITS | (y & mY);
    }

    /** Unpacks a position written by asLong. */
    public static BlockPos of(long packed) {
        int x = (int) (packed >> (XZ_BITS + Y_BITS));
        int z = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }
}
