// Stand-in for net.minecraftforge.fml.common.eventhandler.GenericEvent: an event that carries a type, which subscribers filter on.
package net.minecraftforge.fml.common.eventhandler;

public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) {
        this.type = type;
    }

    public Class<T> getGenericType() {
        return type;
    }
}
