/*
 * Holds static references shared by the block code. init installs a supplier that creates one
 * BookshelfBlock on its first get and returns that same instance afterwards.
 * BookshelfBlockEntity's constructor reads BOOKSHELF_BLOCK_ENTITY_TYPE.
 */
package io.oblavio.smartbooks.block;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntityType;

public class ModBlocks {
    
    public static BookshelfBlock SMART_BOOKSHELF;

    public static Supplier<BookshelfBlock> SMART_BOOKSHELF_SUPPLIER;

    public static BlockEntityType<BookshelfBlockEntity> BOOKSHELF_BLOCK_ENTITY_TYPE;

    public static void init() {
        SMART_BOOKSHELF_SUPPLIER = () -> {
            if (SMART_BOOKSHELF == null) SMART_BOOKSHELF = new BookshelfBlock();
            return SMART_BOOKSHELF;
        };
    }
}
