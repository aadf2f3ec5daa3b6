// Stand-in for net.minecraft.potion.Potion: an effect kind; the vanilla 1.12.2 effects are registered by id and name.
package net.minecraft.potion;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Gui;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;

public class Potion {
    public static final ForgeRegistry<Potion> REGISTRY = new ForgeRegistry<Potion>();
    private static final Map<Integer, Potion> BY_ID = new HashMap<Integer, Potion>();

    private final boolean bad;
    private final int liquidColor;
    private String name = "";
    private int statusIconIndex = -1;
    private ResourceLocation registryName;

    static {
        // Vanilla registers these with more than is set here: the attribute modifiers some effects
        // carry (speed's movement-speed boost among them), the instant kind for instant health,
        // instant damage and saturation, a beneficial flag and effectiveness values. Effects from
        // this stub therefore change no attributes.
        register(1, "speed", new Potion(false, 8171462).setPotionName("effect.moveSpeed").setIconIndex(0, 0));
        register(2, "slowness", new Potion(true, 5926017).setPotionName("effect.moveSlowdown").setIconIndex(1, 0));
        register(3, "haste", new Potion(false, 14270531).setPotionName("effect.digSpeed").setIconIndex(2, 0));
        register(4, "mining_fatigue", new Potion(true, 4866583).setPotionName("effect.digSlowDown").setIconIndex(3, 0));
        register(5, "strength", new Potion(false, 9643043).setPotionName("effect.damageBoost").setIconIndex(4, 0));
        register(6, "instant_health", new Potion(false, 16262179).setPotionName("effect.heal"));
        register(7, "instant_damage", new Potion(true, 4393481).setPotionName("effect.harm"));
        register(8, "jump_boost", new Potion(false, 2293580).setPotionName("effect.jump").setIconIndex(2, 1));
        register(9, "nausea", new Potion(true, 5578058).setPotionName("effect.confusion").setIconIndex(3, 1));
        register(10, "regeneration", new Potion(false, 13458603).setPotionName("effect.regeneration").setIconIndex(7, 0));
        register(11, "resistance", new Potion(false, 10044730).setPotionName("effect.resistance").setIconIndex(6, 1));
        register(12, "fire_resistance", new Potion(false, 14981690).setPotionName("effect.fireResistance").setIconIndex(7, 1));
        register(13, "water_breathing", new Potion(false, 3035801).setPotionName("effect.waterBreathing").setIconIndex(0, 2));
        register(14, "invisibility", new Potion(false, 8356754).setPotionName("effect.invisibility").setIconIndex(0, 1));
        register(15, "blindness", new Potion(true, 2039587).setPotionName("effect.blindness").setIconIndex(5, 1));
        register(16, "night_vision", new Potion(false, 2039713).setPotionName("effect.nightVision").setIconIndex(4, 1));
        register(17, "hunger", new Potion(true, 5797459).setPotionName("effect.hunger").setIconIndex(1, 1));
        register(18, "weakness", new Potion(true, 4738376).setPotionName("effect.weakness").setIconIndex(5, 0));
        register(19, "poison", new Potion(true, 5149489).setPotionName("effect.poison").setIconIndex(6, 0));
        register(20, "wither", new Potion(true, 3484199).setPotionName("effect.wither").setIconIndex(1, 2));
        register(21, "health_boost", new Potion(false, 16284963).setPotionName("effect.healthBoost").setIconIndex(7, 2));
        register(22, "absorption", new Potion(false, 2445989).setPotionName("effect.absorption").setIconIndex(2, 2));
        register(23, "saturation", new Potion(false, 16262179).setPotionName("effect.saturation"));
        register(24, "glowing", new Potion(false, 9740385).setPotionName("effect.glowing").setIconIndex(4, 2));
        register(25, "levitation", new Potion(true, 13565951).setPotionName("effect.levitation").setIconIndex(3, 2));
        register(26, "luck", new Potion(false, 3381504).setPotionName("effect.luck").setIconIndex(5, 2));
        register(27, "unluck", new Potion(true, 12624973).setPotionName("effect.unluck").setIconIndex(6, 2));
    }

    /**
     * Numeric ids are set only here, so getPotionById and getIdFromPotion find only these 27
     * potions and give null or -1 for any other. In Forge, every registered potion gets an id.
     */
    private static void register(int id, String path, Potion potion) {
        potion.setRegistryName(new ResourceLocation("minecraft", path));
        REGISTRY.register(potion.registryName, potion);
        BY_ID.put(id, potion);
    }

    protected Potion(boolean bad, int liquidColor) {
        this.bad = bad;
        this.liquidColor = liquidColor;
    }

    @Nullable
    public static Potion getPotionById(int id) { return BY_ID.get(id); }

    public static int getIdFromPotion(Potion potion) {
        for (Map.Entry<Integer, Potion> e : BY_ID.entrySet()) if (e.getValue() == potion) return e.getKey();
        return -1;
    }

    /** By registry name ("speed" or "minecraft:speed"), null when unknown. */
    @Nullable
    public static Potion getPotionFromResourceLocation(String name) {
        return REGISTRY.getValue(new ResourceLocation(name));
    }

    public Potion setPotionName(String name) {
        this.name = name;
        return this;
    }

    protected Potion setIconIndex(int x, int y) {
        this.statusIconIndex = x + y * 8;
        return this;
    }

    public Potion setRegistryName(ResourceLocation name) {
        this.registryName = name;
        return this;
    }

    @Nullable
    public ResourceLocation getRegistryName() { return registryName; }

    /** getName: the translation key. */
    public String func_76393_a() { return name; }

    /** isBadEffect. */
    public boolean func_76398_f() { return bad; }

    /** hasStatusIcon. */
    public boolean func_76400_d() { return statusIconIndex >= 0; }

    /** getStatusIconIndex. */
    public int func_76392_e() { return statusIconIndex; }

    public boolean shouldRenderHUD(PotionEffect effect) { return true; }

    public void renderHUDEffect(PotionEffect effect, Gui gui, int x, int y, float z, float alpha) {
    }

    /** Sort key among effects of equal standing: the liquid colour. */
    public int getGuiSortColor(PotionEffect effect) { return liquidColor; }

    @Override
    public String toString() { return String.valueOf(registryName); }
}
