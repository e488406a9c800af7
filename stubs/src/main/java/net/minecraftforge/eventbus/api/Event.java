// Stand-in for Forge's Event (not the real class): the base of every event posted on an event bus.
package net.minecraftforge.eventbus.api;

public class Event {
}
