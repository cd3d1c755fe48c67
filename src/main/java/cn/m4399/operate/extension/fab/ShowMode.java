/*
 * One shared, mutable placement setting, written and read through the static current instance.
 */
package cn.m4399.operate.extension.fab;

/**
 * How the ball being built is first placed: the position the game chose (0 left, 1 bottom,
 * 2 right, 3 top), used while no position has been saved.
 */
class ShowMode {
    static final ShowMode current = new ShowMode();

    int position;
}
