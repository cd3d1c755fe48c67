/*
 * Reflection helper that ReflectUtils also forwards to; a failure is logged rather than thrown.
 */
package cn.m4399.operate.support;

/**
 * Makes objects from their classes through the no-argument constructor.
 */
public class Instantiator {
    /** The new object, or null when the class cannot be made so. */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> c = clazz.getDeclaredConstructor();
            // Lets private no-argument constructors be used too. A missing constructor, an
            // abstract class or a constructor that throws all end in null.
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            Logger.warn("can not instantiate %s: %s", clazz, e);
            return null;
        }
    }
}
