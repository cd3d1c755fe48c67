/*
 * Declares an activation step; start is only an alias that runs the check.
 */
package cn.m4399.operate;

/** An activation step the launcher runs: start checks, cancel drops it without a result. */
interface ActivationListener {
    void checkActivation();

    void cancel();

    default void start() {
        checkActivation();
    }
}
