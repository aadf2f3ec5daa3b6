// Stand-in for net.minecraftforge.common.MinecraftForge: holds the one event bus of the game.
package net.minecraftforge.common;

import net.minecraftforge.fml.common.eventhandler.EventBus;

public class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();
}
