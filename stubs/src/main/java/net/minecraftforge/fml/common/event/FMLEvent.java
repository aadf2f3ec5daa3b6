// Stand-in for net.minecraftforge.fml.common.event.FMLEvent: base of the lifecycle events handed to @Mod.EventHandler methods.
package net.minecraftforge.fml.common.event;

public class FMLEvent {
}
