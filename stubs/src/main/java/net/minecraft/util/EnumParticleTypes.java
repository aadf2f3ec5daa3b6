// Stand-in for net.minecraft.util.EnumParticleTypes: the vanilla particle kinds with their name strings.
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public enum EnumParticleTypes {
    EXPLOSION_NORMAL("explode"), EXPLOSION_LARGE("largeexplode"), EXPLOSION_HUGE("hugeexplosion"),
    FIREWORKS_SPARK("fireworksSpark"), WATER_BUBBLE("bubble"), WATER_SPLASH("splash"), WATER_WAKE("wake"),
    SUSPENDED("suspended"), SUSPENDED_DEPTH("depthsuspend"), CRIT("crit"), CRIT_MAGIC("magicCrit"),
    SMOKE_NORMAL("smoke"), SMOKE_LARGE("largesmoke"), SPELL("spell"), SPELL_INSTANT("instantSpell"),
    SPELL_MOB("mobSpell"), SPELL_MOB_AMBIENT("mobSpellAmbient"), SPELL_WITCH("witchMagic"),
    DRIP_WATER("dripWater"), DRIP_LAVA("dripLava"), VILLAGER_ANGRY("angryVillager"), VILLAGER_HAPPY("happyVillager"),
    TOWN_AURA("townaura"), NOTE("note"), PORTAL("portal"), ENCHANTMENT_TABLE("enchantmenttable"), FLAME("flame"),
    LAVA("lava"), FOOTSTEP("footstep"), CLOUD("cloud"), REDSTONE("reddust"), SNOWBALL("snowballpoof"),
    SNOW_SHOVEL("snowshovel"), SLIME("slime"), HEART("heart"), BARRIER("barrier"), ITEM_CRACK("iconcrack"),
    BLOCK_CRACK("blockcrack"), BLOCK_DUST("blockdust"), WATER_DROP("droplet"), ITEM_TAKE("take"),
    MOB_APPEARANCE("mobappearance"), DRAGON_BREATH("dragonbreath"), END_ROD("endRod"),
    DAMAGE_INDICATOR("damageIndicator"), SWEEP_ATTACK("sweepAttack"), FALLING_DUST("fallingdust"),
    TOTEM("totem"), SPIT("spit");

    private static final Map<String, EnumParticleTypes> BY_NAME = new HashMap<String, EnumParticleTypes>();

    static {
        for (EnumParticleTypes type : values()) BY_NAME.put(type.particleName, type);
    }

    /**
     * Only the name string is kept here, unlike the real enum, which also carries a numeric
     * particle id and an argument count for each kind.
     */
    private final String particleName;

    EnumParticleTypes(String particleName) {
        this.particleName = particleName;
    }

    /** getByName: by the particle's name string, null when unknown. */
    @Nullable
    public static EnumParticleTypes func_186831_a(String name) { return BY_NAME.get(name); }
}
