// Stand-in for Minecraft's EntityType (not the real class): the kind of an entity.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public class EntityType<T extends Entity> {
    /** ITEM */
    public static final EntityType<ItemEntity> f_20461_ = new EntityType<>(new ResourceLocation("item"), ItemEntity.class);
    /** PLAYER */
    public static final EntityType<Player> f_20532_ = new EntityType<>(new ResourceLocation("player"), Player.class);

    private final ResourceLocation id;
    private final Class<T> entityClass;

    private EntityType(ResourceLocation id, Class<T> entityClass) {
        this.id = id;
        this.entityClass = entityClass;
    }

    /** tryCast: the entity as a T when it is of this type, else null. */
    public T m_141992_(Entity entity) {
        return entity.m_6095_() == this ? entityClass.cast(entity) : null;
    }

    public ResourceLocation getId() {
        return id;
    }
}
