// Stand-in for Forge's IEventBus (not the real class): listeners register, posted events reach the listeners of their type.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the @SubscribeEvent methods of an object (its instance methods) or of a Class (its static methods). */
    void register(Object target);

    /** Registers a listener for the events of T's type, the type of the listener's parameter. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Hands the event to each listener of its type, in the order they were registered. */
    boolean post(Event event);
}
