// Stand-in for net.minecraft.entity.monster.EntityZombie: a living entity with the zombie's attributes.
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.World;

public class EntityZombie extends EntityLivingBase {
    public static final IAttribute SPAWN_REINFORCEMENTS_CHANCE = new RangedAttribute("zombie.spawnReinforcements", 0.0D, 0.0D, 1.0D);

    public EntityZombie(World world) {
        super(world);
        field_70131_O = 1.95F;
    }

    @Override
    protected void applyEntityAttributes() {
        super.applyEntityAttributes();
        func_110140_aT().registerAttribute(SharedMonsterAttributes.FOLLOW_RANGE).setBaseValue(35.0D);
        getEntityAttribute(SharedMonsterAttributes.MOVEMENT_SPEED).setBaseValue(0.23D);
        func_110140_aT().registerAttribute(SharedMonsterAttributes.ATTACK_DAMAGE).setBaseValue(3.0D);
        getEntityAttribute(SharedMonsterAttributes.ARMOR).setBaseValue(2.0D);
        // This is left at its default of 0, whereas vanilla zombies get a random base chance.
        func_110140_aT().registerAttribute(SPAWN_REINFORCEMENTS_CHANCE);
    }
}
