// Stand-in for net.minecraftforge.fml.common.event.FMLConstructionEvent: the first lifecycle stage, right after the mod is built.
package net.minecraftforge.fml.common.event;

public class FMLConstructionEvent extends FMLEvent {
}
