/*
 * Reflection helpers that build objects and call methods by name. newInstanceOf matches
 * constructors by argument count. The invoke methods look up public methods by name.
 */
package com.cytatix.ad;

import java.lang.reflect.Constructor;

/**
 * Creates objects and calls methods by name. A failure, including a class that is not there, is
 * printed and gives null (or nothing), so callers skip that object.
 */
public abstract class ReflectUtils {
    public static Object newInstanceOf(String className, Object[] args) {
        try {
            for (Constructor<?> constructor : Class.forName(className).getConstructors()) {
                // Only the number of arguments is compared. If the types do not fit, newInstance
                // throws IllegalArgumentException, and the next constructor with the same count is
                // tried. Example: two args try each public two-parameter constructor in turn.
                if (constructor.getParameterCount() == args.length) {
                    try {
                        // Other failures inside the constructor, such as
                        // InvocationTargetException, reach the outer catch. They end the search,
                        // and the method returns null.
                        return constructor.newInstance(args);
                    } catch (IllegalArgumentException e) {
                        // The arguments do not fit this constructor; try the next one.
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void invokeVoidMethod(Object target, String methodName, Class<?>[] paramTypes, Object... args) {
        try {
            // getMethod finds only public methods, inherited ones included, and needs the exact
            // parameter types. A null target throws NullPointerException, which is printed and
            // swallowed like any other failure.
            target.getClass().getMethod(methodName, paramTypes).invoke(target, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Calls a public method without arguments; returnType is the type the caller expects back. */
    public static Object invokeMethodWithReturn(Object target, String methodName, Class<?> returnType) {
        try {
            // This finds only a public method with no parameters. A method that returns void gives
            // null, the same as a failure.
            return target.getClass().getMethod(methodName).invoke(target);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
