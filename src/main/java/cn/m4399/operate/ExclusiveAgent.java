/*
 * Holds the listener type through which the game learns that init has finished.
 */
package cn.m4399.operate;

/**
 * What the game hears from the facade's init.
 */
public class ExclusiveAgent {

    public interface OnInitGlobalListener {
        void onInitFinished();
    }
}
