/*
 * Forwards to Instantiator, so it also returns null on failure.
 */
package cn.m4399.operate.support;

/**
 * Another name for {@link Instantiator}.
 */
public class ReflectUtils {
    public static <T> T newInstance(Class<T> clazz) {
        return Instantiator.newInstance(clazz);
    }
}
