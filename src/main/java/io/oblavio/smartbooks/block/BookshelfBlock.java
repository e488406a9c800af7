/*
 * Implements a block whose state holds a facing direction and a BOOKS count, while a
 * BookshelfBlockEntity holds the books themselves. Using the block with a stack whose tag has a
 * "book_id" key moves one copy into the entity and resets BOOKS to the entity's list size. Any
 * other use sends the shelf's JSON book list to the player through ServerNetworkSender. When the
 * block is replaced by a different block, the entity drops its books as item entities before the
 * superclass cleanup runs.
 */
package io.oblavio.smartbooks.block;

import io.oblavio.smartbooks.network.ServerNetworkSender;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public class BookshelfBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * The range 0 to MAX_BOOKS (9) matches the cap in BookshelfBlockEntity.addBook, so the list
     * size written on use always fits this property.
     */
    public static final IntegerProperty BOOKS   = IntegerProperty.m_61631_("books", 0, BookshelfBlockEntity.MAX_BOOKS);

    public BookshelfBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283825_)
                .m_60913_(1.5f, 3.0f)
                .m_60918_(SoundType.f_56736_)
        );
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(BOOKS,  0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, BOOKS);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Facing comes from the placement context, and BOOKS starts at 0 because a new entity has
        // an empty list.
        return this.m_49966_()
                .m_61124_(FACING, ctx.m_8125_().m_122424_())
                .m_61124_(BOOKS, 0);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BookshelfBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                    Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the side where level.m_5776_() is false changes the shelf or opens the view; the
        // other side just reports SUCCESS.
        if (level.m_5776_()) return InteractionResult.SUCCESS;

        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof BookshelfBlockEntity shelf)) return InteractionResult.PASS;

        ItemStack heldItem = player.m_21120_(hand);
        // Any non-empty stack whose tag contains a "book_id" key counts as a smart book; the item
        // type itself is not checked.
        boolean isSmartBook = !heldItem.m_41619_()
                && heldItem.m_41782_() && heldItem.m_41783_().m_128441_("book_id");

        if (isSmartBook && !player.m_36341_()) {
            // When the shelf is full, addBook returns false, the stack is left as it is, and
            // CONSUME is still returned.
            if (shelf.addBook(heldItem)) {
                heldItem.m_41774_(1);
                shelf.m_6596_();
                int count = shelf.getBooks().size();
                // BOOKS is set from the list size rather than incremented, so it stays equal to
                // the entity's count; a fourth book gives BOOKS 4.
                level.m_7731_(pos, state.m_61124_(BOOKS, count), 3);
            }
            return InteractionResult.CONSUME;
        }

        // Other items, and smart books while player.m_36341_() is true, open the shelf view
        // instead, carrying the JSON from serializeBookList.
        if (player instanceof ServerPlayer serverPlayer) {
            ServerNetworkSender.sendOpenShelfToPlayer(serverPlayer, pos, shelf.serializeBookList());
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                       BlockState newState, boolean moving) {
        // This runs only when newState belongs to a different block, so the same-block BOOKS
        // update made on use does not drop the books.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof BookshelfBlockEntity shelf) {
                shelf.dropBooks(level, pos);
            }
            super.m_6810_(state, level, pos, newState, moving);
        }
    }
}
