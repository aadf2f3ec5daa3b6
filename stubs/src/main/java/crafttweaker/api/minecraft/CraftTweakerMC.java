// Stand-in for crafttweaker.api.minecraft.CraftTweakerMC: converts between entities and their script handles.
package crafttweaker.api.minecraft;

import crafttweaker.api.entity.IEntity;
import crafttweaker.api.entity.IEntityLivingBase;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

public final class CraftTweakerMC {

    private CraftTweakerMC() {}

    public static Entity getEntity(IEntity entity) {
        return entity == null ? null : (Entity) entity.getInternal();
    }

    public static IEntity getIEntity(Entity entity) {
        if (entity instanceof EntityLivingBase) return getIEntityLivingBase((EntityLivingBase) entity);
        return entity == null ? null : new Handle(entity);
    }

    public static IEntityLivingBase getIEntityLivingBase(EntityLivingBase entity) {
        // Every living entity, players included, gets the same plain living handle here, while
        // CraftTweaker gives players their own IPlayer handle.
        return entity == null ? null : new LivingHandle(entity);
    }

    private static class Handle implements IEntity {
        private final Entity entity;

        Handle(Entity entity) {
            this.entity = entity;
        }

        @Override
        public Object getInternal() {
            return entity;
        }
    }

    private static final class LivingHandle extends Handle implements IEntityLivingBase {
        LivingHandle(EntityLivingBase entity) {
            super(entity);
        }
    }
}
