/*
 * Holds five colour variants of SmartBookItem, each paired with a Supplier that builds its item on
 * the first get and caches it in the matching public static field, so later gets return the same
 * instance. init must run before any supplier is read, because the supplier fields stay null until
 * then. Every variant is built from the same Item.Properties call, so the variants differ only in
 * which field holds them.
 */
package io.oblavio.smartbooks.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public class ModItems {
    
    // 5-Color Variants
    public static SmartBookItem SMART_BOOK_BLUE;
    public static Supplier<SmartBookItem> SMART_BOOK_BLUE_SUPPLIER;
    
    public static SmartBookItem SMART_BOOK_LIME;
    public static Supplier<SmartBookItem> SMART_BOOK_LIME_SUPPLIER;
    
    public static SmartBookItem SMART_BOOK_GREEN;
    public static Supplier<SmartBookItem> SMART_BOOK_GREEN_SUPPLIER;
    
    public static SmartBookItem SMART_BOOK_YELLOW;
    public static Supplier<SmartBookItem> SMART_BOOK_YELLOW_SUPPLIER;
    
    public static SmartBookItem SMART_BOOK_RED;
    public static Supplier<SmartBookItem> SMART_BOOK_RED_SUPPLIER;

    /**
     * Only assigns the suppliers, so no item exists until a supplier is first called. Calling init
     * again replaces the suppliers but keeps any item already cached in the fields, because each
     * new supplier finds its field non-null.
     */
    public static void init() {
        // Lazily create each item the first time its supplier is queried
        SMART_BOOK_BLUE_SUPPLIER = () -> {
            if (SMART_BOOK_BLUE == null) {
                SMART_BOOK_BLUE = new SmartBookItem(new Item.Properties().m_41487_(1));
            }
            return SMART_BOOK_BLUE;
        };

        SMART_BOOK_LIME_SUPPLIER = () -> {
            if (SMART_BOOK_LIME == null) {
                SMART_BOOK_LIME = new SmartBookItem(new Item.Properties().m_41487_(1));
            }
            return SMART_BOOK_LIME;
        };

        SMART_BOOK_GREEN_SUPPLIER = () -> {
            if (SMART_BOOK_GREEN == null) {
                SMART_BOOK_GREEN = new SmartBookItem(new Item.Properties().m_41487_(1));
            }
            return SMART_BOOK_GREEN;
        };

        SMART_BOOK_YELLOW_SUPPLIER = () -> {
            if (SMART_BOOK_YELLOW == null) {
                SMART_BOOK_YELLOW = new SmartBookItem(new Item.Properties().m_41487_(1));
            }
            return SMART_BOOK_YELLOW;
        };

        SMART_BOOK_RED_SUPPLIER = () -> {
            if (SMART_BOOK_RED == null) {
                SMART_BOOK_RED = new SmartBookItem(new Item.Properties().m_41487_(1));
            }
            return SMART_BOOK_RED;
        };
    }

    /**
     * Returns null if init has not run yet.
     */
    public static Supplier<SmartBookItem> defaultSupplier() {
        return SMART_BOOK_BLUE_SUPPLIER;
    }
}
