/*
 * Called when the game should end, either from the channel's dialog or directly.
 */
package com.zeus.sdk.base;

public interface AresExitListener {
    void onGameExit();
}
