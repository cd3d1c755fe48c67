package cn.m4399.operate.component;

/**
 * Where a protocol link was clicked (the page or dialog showing it).
 */
public interface ServiceSource {
}
