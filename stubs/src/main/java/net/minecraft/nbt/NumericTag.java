// Stand-in for Minecraft's NumericTag (not the real class): a tag holding a number.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract int getAsInt();

    public abstract byte getAsByte();
}
