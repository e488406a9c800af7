// Stand-in for Minecraft's DirectionProperty (not the real class): a property taking some of the directions.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    protected DirectionProperty(String name, List<Direction> values) {
        super(name);
        this.values = List.copyOf(values);
    }

    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, List.of(values));
    }

    @Override
    public Collection<Direction> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(Direction value) {
        return value.getName();
    }

    @Override
    public Optional<Direction> getValue(String text) {
        Direction d = Direction.byName(text);
        return d != null && values.contains(d) ? Optional.of(d) : Optional.empty();
    }
}
