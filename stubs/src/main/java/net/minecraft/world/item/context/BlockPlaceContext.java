// Stand-in for Minecraft's BlockPlaceContext (not the real class): a player placing the block item in hand against the
// block its click hit, facing some way.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final ItemStack itemInHand;
    private final BlockHitResult hitResult;

    public BlockPlaceContext(Level level, Player player, ItemStack itemInHand, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.itemInHand = itemInHand;
        this.hitResult = hitResult;
    }

    /** getHorizontalDirection: the horizontal way the player faces (north without a player). */
    public Direction m_8125_() {
        return player == null ? Direction.NORTH : player.m_6350_();
    }

    public Level getLevel() {
        return level;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    /** Where the block goes: the hit position when it holds air (it is replaced), else the next one out of the hit face. */
    public BlockPos getClickedPos() {
        BlockPos hit = hitResult.getBlockPos();
        // Only air is replaced here, unlike Minecraft, which also replaces any block the placement
        // can replace, such as tall grass.
        return level.m_8055_(hit).isAir() ? hit : hit.relative(hitResult.getDirection());
    }
}
