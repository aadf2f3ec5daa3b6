// Stand-in for net.minecraftforge.fml.common.ModContainer: one loaded mod, its id and its instance.
package net.minecraftforge.fml.common;

public class ModContainer {
    private final String modId;
    private Object mod;

    ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    void setMod(Object mod) {
        this.mod = mod;
    }

    public Object getMod() {
        return mod;
    }
}
