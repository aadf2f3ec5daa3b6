// Stand-in for net.minecraft.potion.PotionEffect: an active effect with duration, amplifier and flags; counts down each tick.
package net.minecraft.potion;

import com.google.common.collect.ComparisonChain;
import javax.annotation.Nullable;
import net.minecraft.nbt.NBTTagCompound;

public class PotionEffect implements Comparable<PotionEffect> {
    private final Potion potion;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;

    public PotionEffect(Potion potion, int duration, int amplifier) { this(potion, duration, amplifier, false, true); }

    public PotionEffect(Potion potion, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this.potion = potion;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
    }

    public PotionEffect(PotionEffect other) {
        this(other.potion, other.duration, other.amplifier, other.ambient, other.showParticles);
    }

    /** getPotion. */
    public Potion func_188419_a() { return potion; }

    /** getDuration: ticks left. */
    public int func_76459_b() { return duration; }

    /** getAmplifier: 0 is level I. */
    public int func_76458_c() { return amplifier; }

    /** getIsAmbient. */
    public boolean func_82720_e() { return ambient; }

    /** doesShowParticles. */
    public boolean func_188418_e() { return showParticles; }

    /** getIsPotionDurationMax: the duration is the largest the game sends (32767 ticks or more). */
    public boolean func_100011_g() { return duration >= 32767; }

    /** One tick: counts down; false once the effect has run out. */
    public boolean onUpdate() {
        // Counts down only and applies nothing; Minecraft's onUpdate takes the entity and performs
        // the potion's effect on ready ticks.
        if (duration > 0) duration--;
        return duration > 0;
    }

    public NBTTagCompound writeCustomPotionEffectToNBT(NBTTagCompound nbt) {
        // Id is written as an int, with the registry name added under Potion; Minecraft writes Id
        // as a byte and no Potion key.
        nbt.func_74768_a("Id", Potion.getIdFromPotion(potion));
        nbt.func_74778_a("Potion", String.valueOf(potion.getRegistryName()));
        nbt.func_74768_a("Amplifier", amplifier);
        nbt.func_74768_a("Duration", duration);
        nbt.func_74757_a("Ambient", ambient);
        nbt.func_74757_a("ShowParticles", showParticles);
        return nbt;
    }

    @Nullable
    public static PotionEffect readCustomPotionEffectFromNBT(NBTTagCompound nbt) {
        Potion potion = Potion.getPotionFromResourceLocation(nbt.func_74779_i("Potion"));
        if (potion == null) potion = Potion.getPotionById(nbt.func_74762_e("Id"));
        if (potion == null) return null;
        // A missing ShowParticles key gives false here, while Minecraft's reader defaults it to
        // true.
        return new PotionEffect(potion, nbt.func_74762_e("Duration"), nbt.func_74762_e("Amplifier"),
                nbt.func_74767_n("Ambient"), nbt.func_74767_n("ShowParticles"));
    }

    /** Ambient flag first, then duration (unless both are very long or both ambient), then the potion's sort colour. */
    @Override
    public int compareTo(PotionEffect other) {
        ComparisonChain chain = ComparisonChain.start().compareFalseFirst(ambient, other.ambient);
        boolean bothLong = duration > 32147 && other.duration > 32147;
        if (!bothLong && !(ambient && other.ambient)) chain = chain.compare(duration, other.duration);
        return chain.compare(potion.getGuiSortColor(this), other.potion.getGuiSortColor(other)).result();
    }

    @Override
    public String toString() {
        return potion.func_76393_a() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + duration;
    }
}
