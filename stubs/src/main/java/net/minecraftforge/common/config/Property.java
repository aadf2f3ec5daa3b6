// Stand-in for net.minecraftforge.common.config.Property: one typed key of a config file, a value or a list, with its comment.
package net.minecraftforge.common.config;

public class Property {
    private final String name;
    /**
     * Stored as a single character here, while Forge's Property uses a Type enum.
     */
    char type;
    String value;
    String[] values;
    String comment;

    public Property(String name, char type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public Property(String name, char type, String[] values) {
        this.name = name;
        this.type = type;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public boolean isList() {
        return values != null;
    }

}
