package cn.m4399.operate.support;

/**
 * Another name for {@link ItemFilter}.
 */
public interface Filter<T> extends ItemFilter<T> {
}
