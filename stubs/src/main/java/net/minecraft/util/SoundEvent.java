// Stand-in for net.minecraft.util.SoundEvent: a sound (the mod only names the type).
package net.minecraft.util;

/**
 * This stub holds nothing, unlike the real class, which carries its sound's ResourceLocation.
 */
public class SoundEvent {
}
