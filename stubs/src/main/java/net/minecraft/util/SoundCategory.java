// Stand-in for net.minecraft.util.SoundCategory: a sound's volume category (the mod only names the type).
package net.minecraft.util;

/**
 * This stub defines no constants, unlike the real enum, which has categories such as MASTER and
 * MUSIC.
 */
public enum SoundCategory {
}
