// Stand-in for net.minecraftforge.common.config.ConfigManager: fills the static fields of a mod's @Config classes from config/<name>.cfg, writing missing keys with their defaults.
package net.minecraftforge.common.config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.common.Loader;

public class ConfigManager {
    private static final List<Class<?>> CLASSES = new ArrayList<Class<?>>();
    private static final Map<Field, Object> DEFAULTS = new HashMap<Field, Object>();

    /** Host: the Loader hands over each @Config class it finds in a mod. */
    public static void register(Class<?> configClass) {
        if (!CLASSES.contains(configClass)) CLASSES.add(configClass);
    }

    /** Host only: forgets the classes (a fresh game in the same process). */
    public static void reset() {
        CLASSES.clear();
        DEFAULTS.clear();
    }

    public static void sync(String modid, Config.Type type) {
        for (Class<?> c : CLASSES) {
            Config config = c.getAnnotation(Config.class);
            if (config == null || !config.modid().equals(modid) || config.type() != type) continue;
            String name = config.name().isEmpty() ? modid : config.name();
            Configuration cfg = new Configuration(new File(Loader.instance().getConfigDir(), name + ".cfg"));
            cfg.load();
            try {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isPublic(mod) || !Modifier.isStatic(mod) || Modifier.isFinal(mod)) continue;
                    syncField(cfg, config.category(), f);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            if (cfg.hasChanged()) cfg.save();
        }
    }

    private static void syncField(Configuration cfg, String category, Field f) throws IllegalAccessException {
        if (!DEFAULTS.containsKey(f)) DEFAULTS.put(f, f.get(null));
        Object def = DEFAULTS.get(f);
        Class<?> t = f.getType();
        // The mod's settings are booleans and whole numbers.
        char kind = t == boolean.class ? 'B' : 'I';
        StringBuilder comment = new StringBuilder();
        Config.Comment c = f.getAnnotation(Config.Comment.class);
        if (c != null) comment.append(String.join("\n", c.value()));
        Config.RangeInt range = f.getAnnotation(Config.RangeInt.class);
        int min = range != null ? range.min() : Integer.MIN_VALUE;
        int max = range != null ? range.max() : Integer.MAX_VALUE;
        if (range != null) {
            if (comment.length() > 0) comment.append('\n');
            comment.append("Min: ").append(min).append("\nMax: ").append(max);
        }
        Property p = cfg.get(category, f.getName(), kind, String.valueOf(def));
        p.comment = comment.length() > 0 ? comment.toString() : null;
        String text = p.value.trim();
        Object value;
        try {
            if (kind == 'B') {
                if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) throw new IllegalArgumentException();
                value = Boolean.parseBoolean(text);
            } else {
                value = Math.max(min, Math.min(max, Integer.parseInt(text)));
            }
        } catch (IllegalArgumentException e) {
            value = def;
        }
        cfg.correct(p, String.valueOf(value));
        f.set(null, value);
    }
}
