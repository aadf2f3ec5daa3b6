// Stand-in for net.minecraft.client.resources.I18n: en_us.lang of every assets domain on the classpath, formatted with String.format.
package net.minecraft.client.resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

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

    /** Host: forget the loaded table, so the next lookup reads the files again. */
    public static synchronized void reload() {
        table = null;
    }

    private static synchronized Map<String, String> table() {
        if (table == null) {
            Map<String, String> t = new HashMap<>();
            ClassLoader loader = I18n.class.getClassLoader();
            for (String domain : domains(loader)) {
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
            t.put(line.substring(0, eq), line.substring(eq + 1));
        }
    }

    /** The names under assets/ in every classpath folder and jar. */
    private static TreeSet<String> domains(ClassLoader loader) {
        TreeSet<String> out = new TreeSet<>();
        out.add("minecraft");
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] dirs = new File(url.toURI()).listFiles(File::isDirectory);
                    if (dirs != null) {
                        for (File d : dirs) {
                            out.add(d.getName());
                        }
                    }
                } else {
                    URLConnection c = url.openConnection();
                    if (c instanceof JarURLConnection) {
                        jar(((JarURLConnection) c).getJarFile(), out);
                    }
                }
            }
        } catch (Exception e) {
            // Domains found so far are kept.
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            File f = new File(entry);
            if (f.isFile() && entry.endsWith(".jar")) {
                try (JarFile jar = new JarFile(f)) {
                    jar(jar, out);
                } catch (IOException e) {
                    // Not a readable jar.
                }
            } else if (new File(f, "assets").isDirectory()) {
                File[] dirs = new File(f, "assets").listFiles(File::isDirectory);
                for (File d : dirs == null ? new File[0] : dirs) {
                    out.add(d.getName());
                }
            }
        }
        return out;
    }

    private static void jar(JarFile jar, TreeSet<String> out) {
        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
            String name = e.nextElement().getName();
            if (name.startsWith("assets/") && name.endsWith("/lang/en_us.lang")) {
                String rest = name.substring("assets/".length());
                out.add(rest.substring(0, rest.indexOf('/')));
            }
        }
    }
}
