// Stand-in for net.minecraftforge.fml.common.event.FMLLoadCompleteEvent: the last loading stage.
package net.minecraftforge.fml.common.event;

public class FMLLoadCompleteEvent extends FMLEvent {
}
