// Stand-in for Forge's Dist (not the real class): the two kinds of game process.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
