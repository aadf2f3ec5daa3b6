// Stand-in for net.minecraft.client.settings.GameSettings: the few options the mod reads, set freely by the host.
package net.minecraft.client.settings;

public class GameSettings {
    /** hideGUI (F1). */
    public boolean field_74319_N;
    /** showDebugInfo (F3). */
    public boolean field_74330_P;
    /** particleSetting: 0 all, 1 decreased, 2 minimal. */
    public int field_74362_aa;
}
