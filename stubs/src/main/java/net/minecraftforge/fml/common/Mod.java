// Stand-in for Forge's @Mod (not the real class): marks a mod's main class; the loader builds it. Its nested
// EventBusSubscriber marks classes whose static @SubscribeEvent methods the loader registers on an event bus.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraftforge.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id, as in mods.toml. */
    String value();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        /** The kinds of game process the class is registered in. */
        Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

        /** The mod the class belongs to; empty means the mod whose jar holds it. */
        String modid() default "";

        Bus bus() default Bus.FORGE;

        enum Bus {
            /** The game's bus (MinecraftForge.EVENT_BUS). */
            FORGE,
            /** The mod's own bus (lifecycle and registry events). */
            MOD
        }
    }
}
