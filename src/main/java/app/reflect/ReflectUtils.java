package app.reflect;

import java.lang.reflect.Method;

/**
 * Calls methods that only some ROM builds have, looked up by name at run time.
 */
public final class ReflectUtils {
    private ReflectUtils() {
    }

    /**
     * Calls the method of the given name and argument count declared on the target's class or any
     * superclass (private ones too) and returns its result. Throws NoSuchMethodException when no
     * class has it, and the method's own exception when it fails.
     */
    public static Object invokeMethodAll(Object target, String name, Object... args) throws Exception {
        // A null args array counts as no arguments.
        int count = args == null ? 0 : args.length;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches on name and argument count only, so the first method found with that
                // count is called, the subclass before its superclasses; argument types are not
                // compared.
                if (m.getName().equals(name) && m.getParameterTypes().length == count) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name + " with " + count + " arguments");
    }
}
