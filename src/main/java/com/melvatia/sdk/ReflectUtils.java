/*
 * Reflection helpers that look up fields and methods through a class's superclass chain and make
 * them accessible. A third helper splices values onto the front of an array field. Every failure
 * is rethrown unchanged without a checked-exception declaration.
 */
package com.melvatia.sdk;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectUtils {
    /**
     * Searches from the runtime class upward, so a subclass field shadows one of the same name
     * higher up. Interfaces are not searched.
     */
    public static Field findField(Object instance, String name) {
        try {
            Class c = instance.getClass();
            while (c != null) {
                try {
                    Field field = c.getDeclaredField(name);
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                    return field;
                } catch (NoSuchFieldException ignored) {
                    c = c.getSuperclass();
                }
            }
            throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes) {
        try {
            Class c = instance.getClass();
            while (c != null) {
                try {
                    // Needs exact parameter types; a method whose parameters are only assignable
                    // from the given ones is not matched.
                    Method method = c.getDeclaredMethod(name, parameterTypes);
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    return method;
                } catch (NoSuchMethodException ignored) {
                    c = c.getSuperclass();
                }
            }
            throw new NoSuchMethodException("Method " + name + " with parameters '" + Arrays.toString(parameterTypes) + "' not found in " + instance.getClass());
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static void prependToField(Object instance, String fieldName, Object[] values) {
        try {
            Field field = findField(instance, fieldName);
            Object[] current = (Object[]) field.get(instance);
            // The new array takes the current array's component type, so values must fit it or
            // System.arraycopy throws ArrayStoreException. For example, current [a, b] and values
            // [x] give [x, a, b].
            Object[] combined = (Object[]) Array.newInstance(current.getClass().getComponentType(), current.length + values.length);
            System.arraycopy(values, 0, combined, 0, values.length);
            System.arraycopy(current, 0, combined, values.length, current.length);
            field.set(instance, combined);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers write throw sneakyThrow(th) so the compiler treats that path as ending; the
        // method itself never returns.
        throw (T) thrown;
    }
}
