package io.oblavio.smartbooks.client;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Used by network handlers to open screens without referencing
 * client-only classes from common/forge source sets.
 */
public class ClientScreenRegistry {
    public interface ScreenOpener {
        void open(ItemStack stack, InteractionHand hand, boolean edit);
    }

    /**
     * Holds at most one opener; a later register call replaces the earlier one.
     */
    private static ScreenOpener opener;

    public static void register(ScreenOpener o) {
        opener = o;
    }

    public static void open(ItemStack stack, InteractionHand hand, boolean edit) {
        // Before any opener is registered, for example on a dedicated server, the call does
        // nothing.
        if (opener != null) opener.open(stack, hand, edit);
    }
}
