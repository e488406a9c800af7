// Stand-in for Forge's MinecraftForge (not the real class): holds the game's event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game's bus: server, command and gameplay events. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
