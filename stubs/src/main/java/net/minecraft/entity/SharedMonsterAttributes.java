// Stand-in for net.minecraft.entity.SharedMonsterAttributes: the vanilla attributes living entities carry.
package net.minecraft.entity;

import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.RangedAttribute;

public final class SharedMonsterAttributes {
    public static final IAttribute MAX_HEALTH = new RangedAttribute("generic.maxHealth", 20.0D, 0.0D, 1024.0D);
    public static final IAttribute FOLLOW_RANGE = new RangedAttribute("generic.followRange", 32.0D, 0.0D, 2048.0D);
    public static final IAttribute KNOCKBACK_RESISTANCE = new RangedAttribute("generic.knockbackResistance", 0.0D, 0.0D, 1.0D);
    /**
     * Vanilla's default is 0.699999988079071 (0.7 as a float), and its attributes also carry a
     * description and a client-watch flag, which these lack.
     */
    public static final IAttribute MOVEMENT_SPEED = new RangedAttribute("generic.movementSpeed", 0.7D, 0.0D, 1024.0D);
    public static final IAttribute ATTACK_DAMAGE = new RangedAttribute("generic.attackDamage", 2.0D, 0.0D, 2048.0D);
    public static final IAttribute ATTACK_SPEED = new RangedAttribute("generic.attackSpeed", 4.0D, 0.0D, 1024.0D);
    public static final IAttribute ARMOR = new RangedAttribute("generic.armor", 0.0D, 0.0D, 30.0D);
    public static final IAttribute ARMOR_TOUGHNESS = new RangedAttribute("generic.armorToughness", 0.0D, 0.0D, 20.0D);
    public static final IAttribute LUCK = new RangedAttribute("generic.luck", 0.0D, -1024.0D, 1024.0D);

    private SharedMonsterAttributes() {
    }
}
