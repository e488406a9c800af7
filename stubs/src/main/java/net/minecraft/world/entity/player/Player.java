// Stand-in for Minecraft's Player (not the real class): a named player with an inventory, the menu it has open and a
// sneaking flag; used both on the server and as the client's own player.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private static final Logger LOGGER = LoggerFactory.getLogger(Player.class);

    private final String name;
    private final Inventory inventory;
    /** containerMenu: the menu the player has open (the inventory menu when none other is). */
    public AbstractContainerMenu f_36096_;
    private boolean shiftKeyDown;
    private Consumer<Component> chatListener;

    public Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        // As for a player playing offline, the id comes from the name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventory = new Inventory();
        this.f_36096_ = new InventoryMenu(inventory);
        m_6034_(0.5, 64.0, 0.5);
    }

    /** getName */
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /** getItemInHand: the selected hotbar stack for the main hand, the offhand stack for the other. */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.m_8020_(Inventory.SLOT_OFFHAND);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        inventory.m_6836_(hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : Inventory.SLOT_OFFHAND, stack);
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** isShiftKeyDown: sneaking. */
    public boolean m_36341_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** sendSystemMessage: shows the line in the player's chat. */
    public void m_213846_(Component message) {
        Consumer<Component> listener = chatListener;
        if (listener != null) {
            listener.accept(message);
        } else {
            LOGGER.info("[{}'s chat] {}", name, message.getString());
        }
    }

    /** For the game: where the player's chat lines go. */
    public void setChatListener(Consumer<Component> chatListener) {
        this.chatListener = chatListener;
    }

    /** drop: throws the stack to the ground in front of the player; the new item entity, or null for an empty stack. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // includeThrowerName is ignored and the item gets no motion; Minecraft's drop sets the
        // thrower and throws it forward.
        ItemEntity entity = new ItemEntity(m_9236_(), m_20185_() + m_6350_().getStepX(), m_20186_() + 1.3,
                m_20189_() + m_6350_().getStepZ(), stack);
        m_9236_().m_7967_(entity);
        return entity;
    }
}
