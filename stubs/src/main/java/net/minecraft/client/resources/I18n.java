// Stand-in for net.minecraft.client.resources.I18n: en_us.lang of Minecraft's and each mod's domain on the classpath, formatted with String.format.
package net.minecraft.client.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.ModContainer;

public class I18n {
    private static Map<String, String> table;

    public static String func_135052_a(String key, Object... args) {
        String value = table().get(key);
        if (value == null) {
            return key;
        }
        try {
            return args.length == 0 ? value : String.format(value, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + value;
        }
    }

    public static boolean func_188566_a(String key) {
        return table().containsKey(key);
    }

    /**
     * Reads only en_us.lang from the classpath, once; Minecraft's loads the chosen language from
     * the active resource packs, with en_us as fallback.
     */
    private static synchronized Map<String, String> table() {
        if (table == null) {
            Map<String, String> t = new HashMap<>();
            ClassLoader loader = I18n.class.getClassLoader();
            for (String domain : domains()) {
                try {
                    Enumeration<URL> files = loader.getResources("assets/" + domain + "/lang/en_us.lang");
                    while (files.hasMoreElements()) {
                        try (InputStream in = files.nextElement().openStream()) {
                            read(in, t);
                        }
                    }
                } catch (IOException e) {
                    // An unreadable file adds nothing.
                }
            }
            table = t;
        }
        return table;
    }

    private static void read(InputStream in, Map<String, String> t) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null; ) {
            if (line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq <= 0) {
                continue;
            }
            // Values are kept as written; Minecraft's Locale rewrites %d and %f specifiers to %s
            // when it loads them.
            t.put(line.substring(0, eq), line.substring(eq + 1));
        }
    }

    /** Minecraft's domain and each loaded mod's, as Forge reads their language files. */
    private static List<String> domains() {
        List<String> out = new ArrayList<>();
        out.add("minecraft");
        for (ModContainer mod : Loader.instance().getActiveModList()) {
            out.add(mod.getModId());
        }
        return out;
    }
}
