package cn.m4399.operate.extension.fab;

import android.content.Context;

/**
 * The view-side operations that EdgeSnapper uses to move and animate the ball; postOnAnimation,
 * postDelayed and removeCallbacks have the same shape as View's.
 */
interface DragHost {
    Context getContext();

    int getScreenWidth();

    int getScreenHeight();

    int getDiameter();

    int getDragX();

    int getDragY();

    void moveBy(int dx, int dy);

    void notifyDragEnd();

    void notifyDrag();

    void notifyClick();

    void notifyRemoved();

    void setShowing(boolean showing);

    void postOnAnimation(Runnable action);

    boolean postDelayed(Runnable action, long delayMillis);

    boolean removeCallbacks(Runnable action);

    void setAlphaLevel(int alpha);

    void setDragging(boolean showing);

    void setPosition(int x, int y);
}
