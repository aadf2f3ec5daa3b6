// Stand-in for net.minecraft.entity.EntityLivingBase: health clamped by setHealth (a lower max health leaves it to the mod), attributes, active potion effects, death.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.entity.ai.attributes.AbstractAttributeMap;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;

public class EntityLivingBase extends Entity {
    /** Set up in entityInit, which runs before capabilities are attached (no field initializers on purpose). */
    private AbstractAttributeMap attributes;
    private Map<Potion, PotionEffect> effects;
    private float health;
    /** Ticks since health reached 0; a non-player is set dead after 20. */
    public int deathTime;

    public EntityLivingBase(World world) {
        super(world);
    }

    @Override
    protected void entityInit() {
        effects = new LinkedHashMap<Potion, PotionEffect>();
        attributes = new AbstractAttributeMap();
        applyEntityAttributes();
        health = func_110138_aP();
    }

    /** Registers this kind's attributes. */
    protected void applyEntityAttributes() {
        attributes.registerAttribute(SharedMonsterAttributes.MAX_HEALTH);
        attributes.registerAttribute(SharedMonsterAttributes.KNOCKBACK_RESISTANCE);
        attributes.registerAttribute(SharedMonsterAttributes.MOVEMENT_SPEED);
        attributes.registerAttribute(SharedMonsterAttributes.ARMOR);
        attributes.registerAttribute(SharedMonsterAttributes.ARMOR_TOUGHNESS);
        attributes.registerAttribute(SWIM_SPEED);
    }

    public static final net.minecraft.entity.ai.attributes.IAttribute SWIM_SPEED =
            new net.minecraft.entity.ai.attributes.RangedAttribute("forge.swimSpeed", 1.0D, 0.0D, 1024.0D);

    /** getAttributeMap. */
    public AbstractAttributeMap func_110140_aT() { return attributes; }

    public IAttributeInstance getEntityAttribute(net.minecraft.entity.ai.attributes.IAttribute attribute) {
        return attributes.getAttributeInstance(attribute);
    }

    /** getMaxHealth. */
    public float func_110138_aP() {
        return (float) attributes.getAttributeInstance(SharedMonsterAttributes.MAX_HEALTH).func_111126_e();
    }

    /** getHealth. */
    public float func_110143_aJ() { return health; }

    /** setHealth, clamped to 0..max health. */
    public void func_70606_j(float value) {
        health = Math.max(0.0F, Math.min(value, func_110138_aP()));
    }

    @Override
    public boolean func_70089_S() { return !field_70128_L && health > 0.0F; }

    /** getActivePotionEffects. */
    public Collection<PotionEffect> func_70651_bq() { return new ArrayList<PotionEffect>(effects.values()); }

    /** Adds the effect; an existing effect of the same potion is replaced. */
    public void addPotionEffect(PotionEffect effect) { effects.put(effect.func_188419_a(), effect); }

    /**
     * This only empties the map, whereas vanilla also ends each effect so that its attribute
     * modifiers are removed.
     */
    public void clearActivePotions() { effects.clear(); }

    @Override
    public void onUpdate() {
        super.onUpdate();
        for (Iterator<PotionEffect> it = effects.values().iterator(); it.hasNext();) {
            if (!it.next().onUpdate()) it.remove();
        }
        if (health <= 0.0F) {
            deathTime++;
            if (deathTime >= 20 && !(this instanceof net.minecraft.entity.player.EntityPlayer)) setDead();
        } else {
            deathTime = 0;
        }
    }

    @Override
    protected void writeEntityToNBT(NBTTagCompound nbt) {
        NBTTagList attrs = new NBTTagList();
        for (IAttributeInstance instance : attributes.func_111146_a()) {
            NBTTagCompound a = new NBTTagCompound();
            a.func_74778_a("Name", instance.func_111123_a().func_111108_a());
            a.func_74780_a("Base", instance.getBaseValue());
            NBTTagList mods = new NBTTagList();
            for (AttributeModifier m : instance.getModifiers()) {
                if (!m.isSaved()) continue;
                NBTTagCompound t = new NBTTagCompound();
                t.func_186854_a("UUID", m.getID());
                t.func_74778_a("Name", m.getName());
                t.func_74780_a("Amount", m.getAmount());
                t.func_74768_a("Operation", m.getOperation());
                mods.func_74742_a(t);
            }
            a.func_74782_a("Modifiers", mods);
            attrs.func_74742_a(a);
        }
        nbt.func_74782_a("Attributes", attrs);
        NBTTagList list = new NBTTagList();
        for (PotionEffect effect : effects.values()) list.func_74742_a(effect.writeCustomPotionEffectToNBT(new NBTTagCompound()));
        nbt.func_74782_a("ActiveEffects", list);
        // Health is written and read as a double tag here, whereas vanilla stores it as a float.
        nbt.func_74780_a("Health", health);
        nbt.func_74768_a("DeathTime", deathTime);
    }

    @Override
    protected void readEntityFromNBT(NBTTagCompound nbt) {
        NBTTagList attrs = nbt.func_150295_c("Attributes", 10);
        for (int i = 0; i < attrs.func_74745_c(); i++) {
            NBTTagCompound a = attrs.func_150305_b(i);
            IAttributeInstance instance = attributes.func_111152_a(a.func_74779_i("Name"));
            if (instance == null) continue;
            instance.setBaseValue(a.func_74769_h("Base"));
            NBTTagList mods = a.func_150295_c("Modifiers", 10);
            for (int j = 0; j < mods.func_74745_c(); j++) {
                NBTTagCompound t = mods.func_150305_b(j);
                UUID id = t.func_186857_a("UUID");
                instance.func_188479_b(id);
                instance.func_111121_a(new AttributeModifier(id, t.func_74779_i("Name"),
                        t.func_74769_h("Amount"), t.func_74762_e("Operation")));
            }
        }
        NBTTagList list = nbt.func_150295_c("ActiveEffects", 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            PotionEffect effect = PotionEffect.readCustomPotionEffectFromNBT(list.func_150305_b(i));
            if (effect != null) addPotionEffect(effect);
        }
        if (nbt.func_74764_b("Health")) func_70606_j((float) nbt.func_74769_h("Health"));
        deathTime = nbt.func_74762_e("DeathTime");
    }
}
