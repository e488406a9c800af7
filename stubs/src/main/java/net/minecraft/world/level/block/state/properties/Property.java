// Stand-in for Minecraft's Property (not the real class): a named block state property with its possible values,
// each written as text by getName and read back by getValue.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The values in their order. */
    public abstract Collection<T> getPossibleValues();

    /** A value as text. */
    public abstract String getName(T value);

    /** The value written as that text, if it is one of the possible values. */
    public abstract Optional<T> getValue(String text);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }
}
