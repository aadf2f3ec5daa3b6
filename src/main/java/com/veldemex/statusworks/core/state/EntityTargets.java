package com.veldemex.statusworks.core.state;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraftforge.common.util.FakePlayer;

/**
 * The target checks of the entity functions. A failure says why by entity name and changes
 * nothing. Tracked state is only handled on the server and belongs to living entities only.
 */
public final class EntityTargets {

    /** The outcome of a check: the entity and state on success, a named failure otherwise. */
    public static final class Checked {
        /**
         * After a check, either failure is null and entity and state are set, or only failure is
         * set.
         */
        @Nullable public final EntityLivingBase entity;
        @Nullable public final EntityState state;
        @Nullable public final String failure;

        private Checked(@Nullable EntityLivingBase entity, @Nullable EntityState state,
                        @Nullable String failure) {
            this.entity = entity;
            this.state = state;
            this.failure = failure;
        }

        static Checked of(EntityLivingBase entity, EntityState state) {
            return new Checked(entity, state, null);
        }

        static Checked failed(String failure) {
            return new Checked(null, null, failure);
        }
    }

    private EntityTargets() {
    }

    /**
     * A living, non-fake entity on the server that holds tracked state. Changing state
     * additionally needs the entity to be alive.
     */
    public static Checked check(@Nullable Entity entity, boolean forChange) {
        // Null is rejected first, since every later failure message calls func_70005_c_ on the
        // entity.
        if (entity == null) {
            return Checked.failed("entity is null");
        }
        // An entity without a world, or one where field_72995_K is set, fails here. Neither case
        // is handled by this check.
        if (entity.field_70170_p == null || entity.field_70170_p.field_72995_K) {
            return Checked.failed("tracked state is changed and read on the server only");
        }
        if (!(entity instanceof EntityLivingBase)) {
            return Checked.failed("entity " + entity.func_70005_c_() + " is not a living entity");
        }
        if (entity instanceof FakePlayer) {
            return Checked.failed("entity " + entity.func_70005_c_() + " is a fake player");
        }
        EntityLivingBase living = (EntityLivingBase) entity;
        // If CAPABILITY is null, every entity fails below as unable to hold tracked state.
        @SuppressWarnings("ConstantConditions")
        EntityState state = EntityState.CAPABILITY == null ? null
                : living.getCapability(EntityState.CAPABILITY, null);
        if (state == null) {
            return Checked.failed("entity " + entity.func_70005_c_() + " cannot hold tracked state");
        }
        // Only changes need a living entity. Reads still pass for dead entities that hold state.
        if (forChange && !living.func_70089_S()) {
            return Checked.failed("entity " + entity.func_70005_c_() + " is dead");
        }
        return Checked.of(living, state);
    }

    /** The read check plus the entity being in a world. */
    public static Checked checkInWorld(@Nullable Entity entity) {
        // Called with forChange false, so dead entities that are still in a world pass.
        Checked c = check(entity, false);
        if (c.failure != null) return c;
        // A null failure means Checked.of built c, so c.state is set here.
        if (!c.state.inWorld()) {
            // entity is non-null here because check rejects null first.
            return Checked.failed("entity " + entity.func_70005_c_() + " is not in a world");
        }
        return c;
    }
}
