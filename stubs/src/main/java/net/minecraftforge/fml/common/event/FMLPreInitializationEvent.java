// Stand-in for net.minecraftforge.fml.common.event.FMLPreInitializationEvent: preInit, with the config directory.
package net.minecraftforge.fml.common.event;

import java.io.File;

/**
 * Forge's event also offers getSuggestedConfigurationFile and getModLog, which this stub lacks.
 */
public class FMLPreInitializationEvent extends FMLEvent {
    private final File configDir;

    public FMLPreInitializationEvent(File configDir) {
        this.configDir = configDir;
    }

    public File getModConfigurationDirectory() {
        return configDir;
    }
}
