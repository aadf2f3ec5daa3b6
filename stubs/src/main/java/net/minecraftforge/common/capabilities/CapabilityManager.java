// Stand-in for net.minecraftforge.common.capabilities.CapabilityManager: registers capabilities and fills @CapabilityInject fields.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public enum CapabilityManager {
    INSTANCE;

    private final Map<String, Capability<?>> providers = new HashMap<String, Capability<?>>();
    private final List<Field> injectFields = new ArrayList<Field>();

    public <T> void register(Class<T> type, Capability.IStorage<T> storage, Callable<? extends T> factory) {
        String name = type.getName().intern();
        if (providers.containsKey(name)) {
            throw new IllegalArgumentException("Can not register a capability implementation multiple times: " + name);
        }
        // The storage and factory are dropped here, unlike the real register, which builds the
        // Capability with both so that its getStorage and getDefaultInstance work.
        Capability<T> cap = new Capability<T>();
        providers.put(name, cap);
        for (Field f : injectFields) {
            if (f.getAnnotation(CapabilityInject.class).value().getName().equals(name)) set(f, cap);
        }
    }

    /** Host: remembers the static @CapabilityInject fields of these classes, filling those already registered. */
    public void injectInto(Class<?>... classes) {
        for (Class<?> c : classes) {
            Field[] fields;
            try {
                fields = c.getDeclaredFields();
            } catch (Throwable e) {
                continue; // a class whose field types are not on this classpath
            }
            for (Field f : fields) {
                CapabilityInject inject = f.getAnnotation(CapabilityInject.class);
                if (inject == null) continue;
                if (!Modifier.isStatic(f.getModifiers())) {
                    throw new IllegalArgumentException("@CapabilityInject field must be static: " + f);
                }
                if (injectFields.contains(f)) continue;
                injectFields.add(f);
                Capability<?> cap = providers.get(inject.value().getName());
                if (cap != null) set(f, cap);
            }
        }
    }

    /** Host only: forgets every registration (a fresh game in the same process). */
    public void reset() {
        providers.clear();
        injectFields.clear();
    }

    private static void set(Field f, Capability<?> cap) {
        try {
            f.setAccessible(true);
            f.set(null, cap);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot inject capability into " + f, e);
        }
    }
}
