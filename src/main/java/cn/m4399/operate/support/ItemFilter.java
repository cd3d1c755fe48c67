/*
 * A predicate: accept returns true for each item to keep.
 */
package cn.m4399.operate.support;

/**
 * Tells which items to take.
 */
public interface ItemFilter<T> {
    boolean accept(T item);
}
