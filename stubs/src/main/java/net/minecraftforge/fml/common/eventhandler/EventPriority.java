// Stand-in for net.minecraftforge.fml.common.eventhandler.EventPriority: subscriber order, HIGHEST first.
package net.minecraftforge.fml.common.eventhandler;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
