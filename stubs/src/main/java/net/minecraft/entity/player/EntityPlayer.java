// Stand-in for net.minecraft.entity.player.EntityPlayer: a living entity with a profile name and UUID and the player attributes.
package net.minecraft.entity.player;

import java.util.UUID;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.World;

public class EntityPlayer extends EntityLivingBase {
    public static final IAttribute REACH_DISTANCE = new RangedAttribute("generic.reachDistance", 5.0D, 0.0D, 1024.0D);

    private final String profileName;

    /**
     * Vanilla EntityPlayer is abstract, takes a GameProfile and leaves isSpectator to subclasses;
     * this one takes the name and UUID directly and reports false for isSpectator.
     */
    public EntityPlayer(World world, String name, UUID id) {
        super(world);
        this.profileName = name;
        setUniqueId(id);
    }

    @Override
    protected void applyEntityAttributes() {
        super.applyEntityAttributes();
        func_110140_aT().registerAttribute(SharedMonsterAttributes.ATTACK_DAMAGE).setBaseValue(1.0D);
        getEntityAttribute(SharedMonsterAttributes.MOVEMENT_SPEED).setBaseValue(0.1D);
        func_110140_aT().registerAttribute(SharedMonsterAttributes.ATTACK_SPEED);
        func_110140_aT().registerAttribute(SharedMonsterAttributes.LUCK);
        func_110140_aT().registerAttribute(REACH_DISTANCE);
    }

    /** getName: the profile name. */
    @Override
    public String func_70005_c_() { return profileName; }

    /** isSpectator. */
    public boolean func_175149_v() { return false; }
}
