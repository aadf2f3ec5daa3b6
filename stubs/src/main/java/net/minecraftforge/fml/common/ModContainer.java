// Stand-in for net.minecraftforge.fml.common.ModContainer: one loaded mod, its id and its instance.
package net.minecraftforge.fml.common;

public class ModContainer {
    private final String modId;
    private final String name;
    private final String version;
    private Object mod;

    public ModContainer(String modId, String name, String version, Object mod) {
        this.modId = modId;
        this.name = name;
        this.version = version;
        this.mod = mod;
    }

    public String getModId() {
        return modId;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    void setMod(Object mod) {
        this.mod = mod;
    }

    public Object getMod() {
        return mod;
    }
}
