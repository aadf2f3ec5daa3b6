// Stand-in for net.minecraftforge.common.config.Configuration: reads and writes Forge's plain config-file form (categories of typed keys with comments).
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Configuration {
    private final File file;
    private final Map<String, ConfigCategory> categories = new TreeMap<String, ConfigCategory>();
    private boolean changed;

    public Configuration(File file) {
        // The file is not read in this stub, so load must be called before any value is read;
        // Forge's constructor loads the file at once.
        this.file = file;
    }

    public ConfigCategory getCategory(String category) {
        ConfigCategory c = categories.get(category);
        if (c == null) {
            c = new ConfigCategory(category);
            categories.put(category, c);
        }
        return c;
    }

    public boolean hasChanged() {
        if (changed) return true;
        for (ConfigCategory c : categories.values()) {
            if (c.changed) return true;
        }
        return false;
    }

    /** The property, added with the default when missing (or of another form). */
    Property get(String category, String key, char type, String def) {
        ConfigCategory c = getCategory(category);
        Property p = c.properties.get(key);
        if (p == null || p.isList()) {
            p = new Property(key, type, def);
            c.properties.put(key, p);
            changed = true;
        } else if (p.type != type) {
            p.type = type;
            changed = true;
        }
        return p;
    }

    void correct(Property p, String value) {
        if (!value.equals(p.value)) {
            p.value = value;
            changed = true;
        }
    }

    public boolean getBoolean(String name, String category, boolean def, String comment) {
        Property p = get(category, name, 'B', String.valueOf(def));
        p.comment = comment + " [default: " + def + "]";
        String v = p.value.trim();
        if (v.equalsIgnoreCase("true")) return true;
        if (v.equalsIgnoreCase("false")) return false;
        correct(p, String.valueOf(def));
        return def;
    }

    public int getInt(String name, String category, int def, int min, int max, String comment) {
        Property p = get(category, name, 'I', String.valueOf(def));
        p.comment = comment + " [range: " + min + " ~ " + max + ", default: " + def + "]";
        int v;
        try {
            v = Integer.parseInt(p.value.trim());
        } catch (NumberFormatException e) {
            v = def;
        }
        v = Math.max(min, Math.min(max, v));
        correct(p, String.valueOf(v));
        return v;
    }

    public float getFloat(String name, String category, float def, float min, float max, String comment) {
        Property p = get(category, name, 'S', Float.toString(def));
        p.comment = comment + " [range: " + min + " ~ " + max + ", default: " + def + "]";
        float v;
        boolean valid = true;
        try {
            v = Float.parseFloat(p.value.trim());
            if (Float.isNaN(v)) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            v = def;
            valid = false;
        }
        float clamped = Math.max(min, Math.min(max, v));
        if (!valid || clamped != v) correct(p, Float.toString(clamped));
        return clamped;
    }

    /**
     * The validValues argument is ignored in this stub, while Forge records the valid values on
     * the property; both return the stored value unchecked.
     */
    public String getString(String name, String category, String def, String comment, String[] validValues) {
        Property p = get(category, name, 'S', def);
        p.comment = comment + " [default: " + def + "]";
        return p.value;
    }

    public String[] getStringList(String name, String category, String[] def, String comment) {
        ConfigCategory c = getCategory(category);
        Property p = c.properties.get(name);
        if (p == null || !p.isList()) {
            p = new Property(name, 'S', def.clone());
            c.properties.put(name, p);
            changed = true;
        }
        p.comment = comment + " [default: [" + String.join(", ", def) + "]]";
        return p.values.clone();
    }

    public void load() {
        categories.clear();
        changed = false;
        if (!file.isFile()) return;
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
        Deque<String> stack = new ArrayDeque<String>();
        Property list = null;
        List<String> items = null;
        for (String raw : lines) {
            String line = raw.trim();
            if (list != null) {
                if (line.equals(">")) {
                    list.values = items.toArray(new String[0]);
                    list = null;
                } else if (!line.isEmpty()) {
                    items.add(line);
                }
                continue;
            }
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.endsWith("{")) {
                String n = unquote(line.substring(0, line.length() - 1).trim());
                stack.push(stack.isEmpty() ? n : stack.peek() + "." + n);
                getCategory(stack.peek());
            } else if (line.equals("}")) {
                if (!stack.isEmpty()) stack.pop();
            } else if (line.length() > 2 && line.charAt(1) == ':' && !stack.isEmpty()) {
                char type = line.charAt(0);
                String rest = line.substring(2);
                String key;
                String after;
                if (rest.startsWith("\"") && rest.indexOf('"', 1) > 0) {
                    key = rest.substring(1, rest.indexOf('"', 1));
                    after = rest.substring(rest.indexOf('"', 1) + 1).trim();
                } else {
                    int eq = rest.indexOf('=');
                    int lt = rest.lastIndexOf('<');
                    int cut = eq >= 0 ? eq : lt >= 0 ? lt : rest.length();
                    key = rest.substring(0, cut).trim();
                    after = rest.substring(cut).trim();
                }
                ConfigCategory c = getCategory(stack.peek());
                if (after.startsWith("=")) {
                    c.properties.put(key, new Property(key, type, after.substring(1)));
                } else if (after.startsWith("<")) {
                    list = new Property(key, type, new String[0]);
                    items = new ArrayList<String>();
                    c.properties.put(key, list);
                }
            }
        }
    }

    public void save() {
        StringBuilder b = new StringBuilder("# Configuration file\n\n");
        for (ConfigCategory c : categories.values()) {
            if (c.properties.isEmpty()) continue;
            // This stub writes every category at the top level under its full dotted name, while
            // Forge writes each child category inside its parent's braces. Load gives both forms
            // the same category names.
            b.append(quote(c.getName())).append(" {\n");
            boolean first = true;
            for (Property p : c.properties.values()) {
                if (!first) b.append('\n');
                first = false;
                if (p.comment != null) {
                    for (String line : p.comment.split("\n")) b.append("    # ").append(line).append('\n');
                }
                b.append("    ").append(p.type).append(':').append(quote(p.getName()));
                if (p.isList()) {
                    b.append(" <\n");
                    for (String v : p.values) b.append("        ").append(v).append('\n');
                    b.append("     >\n");
                } else {
                    b.append('=').append(p.value).append('\n');
                }
            }
            b.append("}\n\n\n");
            c.changed = false;
        }
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
        changed = false;
    }

    private static String quote(String key) {
        return key.matches("[A-Za-z0-9._\\-]+") ? key : "\"" + key + "\"";
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }
}
