/*
 * Turns raw touches on a draggable host into taps, long presses, drags and edge snaps. A
 * GestureDetector reports taps and long presses to the host. onTouch follows raw screen
 * coordinates, moves the host once the finger passes the system touch slop, and hands release to
 * EdgeSnapper. When a snap ends after a release, onSnapFinished reports the drag if the account
 * settings allow it, and updateTilt maps a position past a screen edge to a direction, angle and
 * ratio.
 */
package cn.m4399.operate.extension.fab;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.m4399.operate.provider.AccountManager;

class FabTouchHandler implements EdgeSnapper.SnapCallback {
    /**
     * Static, so every handler shares the slop read by the most recently built one.
     */
    private static int touchSlop;

    // For gesture
    private final GestureDetector gestureDetector;
    private boolean tapped;

    // For dragging
    private final EdgeSnapper helper;
    private int lastRawX, lastRawY;
    int downRawX, downRawY;
    private boolean released;
    private boolean dragging;

    // Screen edge: 1 left, 2 right, 3 top, 4 bottom.
    int direction = 1;
    int tiltDegrees;
    float tiltRatio;

    private final DragHost view;

    FabTouchHandler(final DragHost view) {
        this.view = view;

        helper = new EdgeSnapper(view, this);

        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press first notifies removal, then snaps to the nearest edge.
                view.notifyRemoved();
                onHold();
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                view.notifyClick();
                // Marks the gesture as a tap so that onTouch skips drag handling for the rest of
                // it.
                tapped = true;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });
    }

    @Override
    public void onSnapFinished() {
        // Only ACTION_UP sets released, so snaps started by a long press or the dragging path do
        // not notify. Clearing the flag makes each release notify at most once.
        if (released) {
            if (AccountManager.getInstance().getSettings().isDragNotifyEnabled()) {
                view.notifyDrag();
            }
            released = false;
        }
    }

    void onHold() {
        helper.snapToEdge();
    }

    void resumeIdle() {
        helper.cancelPending();
    }

    boolean onTouch(MotionEvent event) {
        // A new touch stops any running snap and records the down point that the slop is measured
        // from.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            helper.stopAnimation();
            view.setShowing(false);

            lastRawX = (int) event.getRawX();
            lastRawY = (int) event.getRawY();
            downRawX = lastRawX;
            downRawY = lastRawY;
            tapped = false;

            view.setAlphaLevel(0xFF);
        }
        gestureDetector.onTouchEvent(event);

        if (tapped) {
            return true;
        }

        // While dragging is set from outside, moving past the slop from the down point snaps the
        // host and marks it as dragging, and no moves are applied.
        if (dragging) {
            if (Math.max(Math.abs(event.getRawX() - downRawX), Math.abs(event.getRawY() - downRawY)) > touchSlop) {
                onHold();
                view.setDragging(true);
            }
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int rawX = (int) event.getRawX(), rawY = (int) event.getRawY();
            // The deltas come from the previous event, and lastRaw is updated even when a move is
            // ignored. This keeps the host from jumping by the distance already travelled once the
            // slop is crossed.
            int dx = rawX - lastRawX, dy = rawY - lastRawY;
            lastRawX = rawX;
            lastRawY = rawY;
            int slop = Math.max(Math.abs(rawX - downRawX), Math.abs(rawY - downRawY));
            if (slop > touchSlop && !isOutside()) {
                view.moveBy(dx, dy);
                int x = view.getDragX(), y = view.getDragY();
                view.setPosition(x, y);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            released = true;
            view.setDragging(false);
            onHold();
        }

        return true;
    }

    /**
     * Tilt is reset each time, and direction changes only when the position is past an edge. With
     * diameter 40 (radius 20), y = -10 gives direction 3, -90 degrees and ratio 0.5, and x = -10
     * in the upper five-sixths gives direction 1, 45 degrees and ratio 0.5. On the right the ratio
     * is 0 at x = width - 40 and 1 at width - 20.
     */
    void updateTilt(int x, int y) {
        int diameter = view.getDiameter();

        // in degree
        float sideRadii = diameter >> 1;
        tiltDegrees = 0;
        tiltRatio = 0;

        if (y <= 0) {
            direction = 3;
            tiltDegrees = (int) (y * 180.f / sideRadii);
            tiltRatio = Math.abs(tiltDegrees / 180.0f);
        } else if (y >= (view.getScreenHeight() - diameter)) {
            direction = 4;
            tiltRatio = (y - view.getScreenHeight() + diameter) / sideRadii;
        } else if (x <= 0 && y < (view.getScreenHeight() * 5 / 6)) {
            direction = 1;
            tiltDegrees = (int) (-x * 90.f / sideRadii);
            tiltRatio = Math.abs(tiltDegrees / 90.0f);
        } else if (x >= (view.getScreenWidth() - diameter)) {
            direction = 2;
            tiltDegrees = (int) ((x - view.getScreenWidth() - diameter) * -90.f / sideRadii);
            tiltRatio = (x - view.getScreenWidth() + diameter) / sideRadii;
        }
    }

    void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    private boolean isOutside() {
        // Outside means more than half a diameter beyond any screen edge.
        int dx = view.getDragX(), dy = view.getDragY(), offset = (view.getDiameter() / 2);
        int outside = -offset;
        if ((dx < outside) || (dx > (view.getScreenWidth() + offset)) || (dy < outside) || (dy > (view.getScreenHeight() + offset))) {
            return true;
        }
        return false;
    }

    private boolean isInHotZone() {
        int dx = view.getDragX(), dy = view.getDragY();
        int offset = (view.getDiameter() / 4);
        int outside = -offset;
        if ((dx < outside) || (dx > (view.getScreenWidth() - offset * 3)) || (dy < outside) || (dy > (view.getScreenHeight() - offset * 3))) {
            return true;
        }
        return false;
    }
}
