// Stand-in for net.minecraftforge.fml.common.ObfuscationReflectionHelper: finds a declared field by its SRG name, made accessible.
package net.minecraftforge.fml.common;

import java.lang.reflect.Field;

public class ObfuscationReflectionHelper {
    public static class UnableToFindFieldException extends RuntimeException {
        public UnableToFindFieldException(Exception cause) {
            super(cause);
        }
    }

    public static Field findField(Class<?> clazz, String fieldName) {
        try {
            // The name is used as given; Forge first remaps it to the running mappings.
            Field f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
            throw new UnableToFindFieldException(e);
        }
    }
}
