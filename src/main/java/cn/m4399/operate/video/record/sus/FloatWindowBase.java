/*
 * Lists what a draggable window gives the code that handles its touches: its position, the screen
 * size and its own size for moving and snapping, plus post and removeCallbacks to schedule work on
 * it.
 */
package cn.m4399.operate.video.record.sus;

import android.content.Context;

/** A window that the touch handler drags and snaps to an edge. */
interface FloatWindowBase {
    int getWindowX();

    int getWindowY();

    int getScreenWidth();

    int getScreenHeight();

    void moveBy(int dx, int dy);

    /** A tap at offsetX from the window's left edge. */
    void moveToEdge(int offsetX);

    Context getContext();

    int getWidth();

    int getHeight();

    boolean post(Runnable action);

    boolean removeCallbacks(Runnable action);
}
