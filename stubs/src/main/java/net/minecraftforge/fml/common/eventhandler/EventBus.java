// Stand-in for net.minecraftforge.fml.common.eventhandler.EventBus: finds @SubscribeEvent methods and calls them in priority order.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final class Listener {
        final Object owner;
        final Object target;
        final Method method;
        final Class<?> eventType;
        final Type genericFilter;
        final EventPriority priority;
        final boolean receiveCanceled;

        Listener(Object owner, Object target, Method method, Type genericFilter, SubscribeEvent sub) {
            this.owner = owner;
            this.target = target;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
            this.genericFilter = genericFilter;
            this.priority = sub.priority();
            this.receiveCanceled = sub.receiveCanceled();
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    /** An object registers its instance and static subscribers; a Class registers its static ones. */
    public void register(Object target) {
        for (Listener l : listeners) {
            if (l.owner == target) return;
        }
        boolean isClass = target instanceof Class;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        List<Listener> found = new ArrayList<Listener>();
        for (Method m : type.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            boolean isStatic = Modifier.isStatic(m.getModifiers());
            if (isClass && !isStatic) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
            }
            Type filter = null;
            if (GenericEvent.class.isAssignableFrom(params[0])) {
                Type p = m.getGenericParameterTypes()[0];
                if (p instanceof ParameterizedType) {
                    Type arg = ((ParameterizedType) p).getActualTypeArguments()[0];
                    filter = arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg;
                    if (!(filter instanceof Class)) filter = null; // wildcard: any type
                }
            }
            m.setAccessible(true);
            found.add(new Listener(target, isStatic ? null : target, m, filter, sub));
        }
        listeners.addAll(found);
    }

    /** Host only: drops every subscriber (a fresh game in the same process). */
    public void clear() {
        listeners.clear();
    }

    /** Calls the matching subscribers, HIGHEST first, in registration order within a priority; true when cancelled. */
    public boolean post(Event event) {
        List<Listener> snapshot = new ArrayList<Listener>(listeners);
        for (EventPriority priority : EventPriority.values()) {
            for (Listener l : snapshot) {
                if (l.priority != priority || !l.eventType.isInstance(event)) continue;
                if (l.genericFilter != null && ((GenericEvent<?>) event).getGenericType() != l.genericFilter) continue;
                if (event.isCanceled() && !l.receiveCanceled) continue;
                // A subscriber's exception leaves post at once here; Forge's bus first passes it
                // to its exception handler, which logs it, and then rethrows it.
                invoke(l.method, l.target, event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    /** Host: calls the method on the target with the event, rethrowing what the method threw. */
    public static void invoke(Method method, Object target, Object event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
