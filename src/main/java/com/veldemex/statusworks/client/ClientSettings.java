/*
 * Loads the client's HUD and particle options from a Forge configuration file into volatile fields
 * that the drawing code reads. load() reads every key with its default, range and help text, turns
 * enum keys into constants through HudLayout, drops the obsolete corner key, and writes the file
 * back only when something changed. Each field is reassigned whole, and load is synchronized so
 * two loads never interleave. It runs once at setup and again each time ClientStore receives a new
 * presentation table.
 */
package com.veldemex.statusworks.client;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraftforge.common.config.ConfigCategory;
import net.minecraftforge.common.config.Configuration;

import org.apache.logging.log4j.Logger;

/**
 * The client settings file. Every value is loaded here, and the HUD reads the
 * volatile fields here when it draws.
 */
public final class ClientSettings {
    /**
     * The Forge configuration bound to the file path; it keeps the parsed categories between
     * loads.
     */
    private final Configuration file;
    private final Logger logger;
    /**
     * Shared defaults for the potion switches, used both as the fields' initial values and as the
     * defaults written to the file.
     */
    static final boolean POTION_EFFECTS_DEFAULT = true;
    static final boolean HIDE_INVENTORY_EFFECTS_DEFAULT = true;
    static final boolean POTION_DESCRIPTIONS_DEFAULT = true;
    static final boolean SEPARATE_DEBUFFS_DEFAULT = true;
    static final boolean DEBUFF_BORDER_DEFAULT = true;
    static final boolean POTION_FRAME_DEFAULT = true;

    /**
     * Initial values match the defaults passed in load(), so drawing before the first load behaves
     * like an untouched file.
     */
    volatile boolean hudEnabled = true;
    volatile HudLayout.Anchor anchor = HudLayout.DEFAULT_ANCHOR;
    volatile HudLayout.EntryDirection entryDirection = HudLayout.EntryDirection.AUTO;
    volatile HudLayout.RowDirection rowDirection = HudLayout.RowDirection.AUTO;
    volatile int offsetX = 4;
    volatile int offsetY = 4;
    volatile double scale = 1.0;
    volatile int maxEntries = 8;
    /**
     * Replaced by a new unmodifiable set on each load instead of changed in place, so a reader
     * holding the old set is not affected by a reload.
     */
    volatile Set<String> hidden = Collections.emptySet();
    volatile boolean particles = true;
    volatile boolean showNames = false;
    volatile double textScale = 0.75;
    volatile int iconsPerRow = 10;
    volatile boolean shortTime = true;
    volatile boolean potionEffects = POTION_EFFECTS_DEFAULT;
    volatile boolean hideInventoryEffects = HIDE_INVENTORY_EFFECTS_DEFAULT;
    volatile boolean potionDescriptions = POTION_DESCRIPTIONS_DEFAULT;
    volatile boolean separateDebuffs = SEPARATE_DEBUFFS_DEFAULT;
    volatile boolean debuffBorder = DEBUFF_BORDER_DEFAULT;
    volatile boolean potionFrame = POTION_FRAME_DEFAULT;

    /**
     * The file is not read here; load() must run before the fields reflect it.
     */
    public ClientSettings(File path, Logger logger) {
        this.file = new Configuration(path);
        this.logger = logger;
    }

    public synchronized void load() {
        // Re-parses the file from disk, so edits made while the game runs are picked up on the
        // next load.
        this.file.load();
        this.hudEnabled = this.file.getBoolean("enabled", "hud", true,
                "Draw Statusworks entries on the screen and in the inventory.");
        ConfigCategory hud = this.file.getCategory("hud");
        // The old corner key is no longer read; drop it from the file.
        boolean removedCorner = hud.containsKey("corner");
        if (removedCorner) {
            hud.remove("corner");
        }
        // The anchor is read before the offsets because offset() takes its horizontal and vertical
        // sides to decide whether a negative value gets a warning.
        this.anchor = choice(HudLayout.Anchor.class, "anchor", HudLayout.DEFAULT_ANCHOR,
                "Where the entries are drawn.");
        // The offset is pixels from an edge, or from the middle at a center or middle anchor, so 0 is a position.
        this.offsetX = offset("offsetX", this.anchor.horizontal,
                "Pixels in from the left or right edge (0 or more). With a center anchor, pixels right of the"
                        + " center (negative: left; 0: exactly centered).");
        this.offsetY = offset("offsetY", this.anchor.vertical,
                "Pixels in from the top or bottom edge (0 or more). With a middle anchor, pixels below the"
                        + " middle (negative: above; 0: exactly in the middle).");
        this.entryDirection = choice(HudLayout.EntryDirection.class, "entryDirection", HudLayout.EntryDirection.AUTO,
                "The order of the entries in a row; auto goes away from the anchor's side (left to right at a center"
                        + " anchor).");
        this.rowDirection = choice(HudLayout.RowDirection.class, "rowDirection", HudLayout.RowDirection.AUTO,
                "Where the next row goes; auto goes away from the anchor's edge (down at a middle anchor).");
        // Forge clamps a number outside the bounds into them; for example a scale of 10 in the
        // file gives 4.0.
        this.scale = this.file.getFloat("scale", "hud", 1.0f, 0.25f, 4.0f, "Size of the entries.");
        this.maxEntries = this.file.getInt("maxEntries", "hud", 8, 1, 64,
                "Most entries drawn; the rest show as +N.");
        this.showNames = this.file.getBoolean("showNames", "hud", false,
                "Draw a list of rows with names instead of the icon grid.");
        this.textScale = this.file.getFloat("textScale", "hud", 0.75f, 0.5f, 1.5f,
                "Size of the small texts in the icon grid.");
        this.iconsPerRow = this.file.getInt("iconsPerRow", "hud", 10, 1, 32,
                "Icons in one row of the grid.");
        this.shortTime = this.file.getBoolean("shortTime", "hud", true,
                "In the grid, show times as 45s, 2m, 1h instead of 45 and 1:05.");
        this.potionEffects = this.file.getBoolean("potionEffects", "hud", POTION_EFFECTS_DEFAULT,
                "Also show your own potion effects on this HUD, after the Statusworks entries, and hide vanilla's"
                        + " potion icons at the top right.");
        this.hideInventoryEffects = this.file.getBoolean("hideInventoryEffects", "hud",
                HIDE_INVENTORY_EFFECTS_DEFAULT, "While this HUD and potionEffects are on, also hide vanilla's effect"
                        + " list beside the survival and creative inventories and keep them centered, so this HUD"
                        + " is the only place the effects show.");
        this.potionDescriptions = this.file.getBoolean("potionDescriptions", "hud", POTION_DESCRIPTIONS_DEFAULT,
                "When you point at one of your potion effects with the inventory open, show its description: the"
                        + " language key statusworks.description.<mod>.<effect> (for example"
                        + " statusworks.description.minecraft.speed), else description.<effect name> as Potion"
                        + " Descriptions and resource packs use it (for example description.effect.moveSpeed),"
                        + " else Statusworks' own text.");
        this.separateDebuffs = this.file.getBoolean("separateDebuffs", "hud", SEPARATE_DEBUFFS_DEFAULT,
                "Draw harmful entries (debuffs) as their own group after a gap: below the others at a top or"
                        + " middle anchor, above them at a bottom anchor. The maximum, +N, and icons per row then"
                        + " apply to each group.");
        this.debuffBorder = this.file.getBoolean("debuffBorder", "hud", DEBUFF_BORDER_DEFAULT,
                "Draw a red border around the icon of each harmful entry.");
        this.potionFrame = this.file.getBoolean("potionFrame", "hud", POTION_FRAME_DEFAULT,
                "Draw vanilla's potion frame behind each potion effect, so potion effects look different from"
                        + " Statusworks entries.");
        // Copied into a HashSet so ClientStore can test a row id in constant time; duplicate ids
        // in the file collapse to one.
        this.hidden = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(this.file.getStringList(
                "hiddenEntries", "hud", new String[0],
                "Definition ids, or potion effect ids such as minecraft:speed, this player does not want to see."
                        + " Hiding changes nothing in the game."))));

        // Lives in the particles category, so this enabled key is separate from hud.enabled.
        this.particles = this.file.getBoolean("enabled", "particles", true, "Draw Statusworks particles.");

        // A read that had to add a missing key marks the file changed; dropping the corner key is
        // tracked apart so that removal alone is also written.
        if (this.file.hasChanged() || removedCorner) {
            this.file.save();
        }
    }

    /** Reads an enum setting; an unknown value is logged and the fallback used. */
    private <E extends Enum<E>> E choice(Class<E> type, String key, E fallback, String comment) {
        // The valid names are appended to the help text and passed as the allowed values; the
        // fallback's text is the default written for a missing key.
        String text = this.file.getString(key, "hud", HudLayout.text(fallback),
                comment + " Values: " + String.join(", ", HudLayout.texts(type)) + ".",
                HudLayout.texts(type));
        // fromText gives null for text matching no constant, such as a typo; the warning then
        // lists every valid value.
        E value = HudLayout.fromText(type, text);
        if (value == null) {
            this.logger.warn("Statusworks client setting hud.{} has the unknown value \"{}\"; using {}. Valid values:"
                    + " {}.", key, text, HudLayout.text(fallback), String.join(", ", HudLayout.texts(type)));
            return fallback;
        }
        return value;
    }

    /** Keeps the offset as typed; a negative one at an edge anchor is only warned about. */
    private int offset(String key, int side, String comment) {
        // Offsets default to 4 and are bounded to -10000..10000 before the anchor check.
        int value = this.file.getInt(key, "hud", 4, -10000, 10000, comment);
        // side is the anchor's component on this axis; a nonzero side counts as an edge, since
        // only a center or middle anchor gives a negative offset a meaning.
        if (value < 0 && side != 0) {
            this.logger.warn("Statusworks client setting hud.{} is {}, but the anchor is at an edge; using 0. A"
                    + " negative offset only applies with a center or middle anchor.", key, value);
        }
        return value;
    }

    /**
     * Returns the last loaded value without reading the file again.
     */
    public boolean particlesEnabled() {
        return this.particles;
    }
}
