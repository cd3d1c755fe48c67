/*
 * Turns raw touch events on the floating window into drags, taps and edge flings. A press records
 * where it started. A move past the system touch slop drags the window by the change since the
 * previous event. A release after a drag, or after a move more than 500 ms after the press, flings
 * the window to the nearer side edge. Any other release is a tap passed to moveToEdge. FlingRunner
 * steps a Scroller and reposts itself on the view until the scroll ends.
 */
package cn.m4399.operate.video.record.sus;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.DeviceInfo;
import cn.m4399.operate.support.ResUtils;

/**
 * The helper to interpret touch event for the floating window.
 */
class TouchHandler {
    /**
     * Static, but reassigned from the context of each new handler.
     */
    private static int touchSlop;
    private final FloatWindowBase view;
    private boolean consumed;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private boolean moved;
    private boolean longPressed;
    private long downTime;

    private final FlingRunner fling;

    TouchHandler(FloatWindowBase view) {
        this.view = view;
        fling = new FlingRunner(view);
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fling.stop();
            downX = lastX = (int) event.getRawX();
            downY = lastY = (int) event.getRawY();
            // consumed is reset on each press. After a tap it makes the remaining events until the
            // next press return true without being handled.
            consumed = false;
            downTime = System.currentTimeMillis();
            longPressed = false;
            moved = false;
        }

        if (consumed) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Recognize long press gesture.
            if (System.currentTimeMillis() - downTime > 500) {
                longPressed = true;
            }

            // Calculate the offset since last movement.
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            int deltaX = rawX - lastX;
            int deltaY = rawY - lastY;
            // These advance on every move, even inside the slop, so the first drag step moves only
            // by the latest delta and not by the whole distance since the press.
            lastX = rawX;
            lastY = rawY;
            // Move the window after the touch slop to avoiding tapping it.
            int slop = Math.max(Math.abs(rawX - downX), Math.abs(rawY - downY));
            // Once the window is out of bounds, later moves in this gesture are dropped until
            // release flings it to an edge.
            if (slop > touchSlop && !isOutOfBounds()) {
                view.moveBy(deltaX, deltaY);
                moved = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (longPressed || moved) {
                startFling();
            } else {
                int offsetX = 0;
                // Applies in landscape when the config's notch option is off and NotchCompat is
                // enabled: the tap position is shifted left by the status bar height, and doubled
                // for one device model.
                if (!OperateCenter.getInstance().getConfig().isPortrait()
                        && !OperateCenter.getInstance().getConfig().compatNotch()
                        && NotchCompat.isCompatEnabled()) {
                    offsetX = NotchCompat.getStatusBarHeight(view.getContext());
                }
                if ("SM-G8870".equals(DeviceInfo.model)) {
                    offsetX = offsetX * 2;
                }
                // Tapping.
                int destX = downX - view.getWindowX();
                view.moveToEdge(destX - offsetX);
                consumed = true;
            }

        }

        return true;
    }

    void startFling() {
        fling.start();
    }

    void stopFling() {
        fling.reset();
    }

    private boolean isOutOfBounds() {
        if (view.getWindowX() < 0 || view.getWindowY() < 0) {
            return true;
        }

        // The right limit lets half the window go past the edge: a screen width of 1080 and a
        // window width of 100 give a limit of 1030.
        if (view.getWindowX() > view.getScreenWidth() - view.getWidth() + view.getWidth() / 2) {
            return true;
        }

        return view.getWindowY() > view.getScreenHeight() - view.getHeight();
    }

    private static class FlingRunner implements Runnable {
        private static final int MIN_FLING_DURATION = 100;
        private final Scroller scroller;
        private final FloatWindowBase view;
        private int lastFlingX;
        private int lastFlingY;
        private boolean running;
        /**
         * Set once the first fling has started, so later flings no longer add the initial downward
         * step.
         */
        private boolean placed;

        FlingRunner(FloatWindowBase view) {
            scroller = new Scroller(view.getContext(), new AccelerateDecelerateInterpolator());
            this.view = view;
        }

        void start() {
            int x = view.getWindowX();
            if (!running) {
                running = true;
            }
            stop();
            // run() moves by currX - lastFlingX, and lastFlingX starts at 0, so the first step
            // jumps by the scroller's start x. A left fling therefore ends at x = startX. The first
            // fling of a window also moves it down by startY; later ones keep the height the user
            // left it at. Duration is 250 ms per 800 px,
            // never under 100: x = 400 gives 125 ms, and x = 200 gives 62, raised to 100.
            int vertical = OperateCenter.getInstance().getConfig().isPortrait() ? 41 : 21;
            int horizontal = OperateCenter.getInstance().getConfig().isPortrait() ? 12 : 46;
            int startX = ResUtils.dp2px(horizontal);
            int startY = ResUtils.dp2px(vertical);
            // The edge is chosen by comparing the window's left x with half the screen width, for
            // example 540 on a 1080 px screen.
            if (x < view.getScreenWidth() / 2) {
                // Fling to the left edge.
                scroller.startScroll(startX, startY, -x, 0, Math.max(MIN_FLING_DURATION, (int) (250 * (Math.abs(x) * 1f / 800f))));
            } else {
                // Fling to the right edge.
                int distance = view.getScreenWidth() - view.getWidth() - x;
                scroller.startScroll(0, startY, distance, 0, Math.max(MIN_FLING_DURATION, (int) (250 * (Math.abs(distance) * 1f / 800f))));
            }
            view.post(this);

            lastFlingX = 0;
            lastFlingY = placed ? startY : 0;
            placed = true;
        }

        void stop() {
            // Cancels the current scroll and any queued step, so no further step moves the window.
            scroller.forceFinished(true);
            view.removeCallbacks(this);
        }

        void reset() {
            stop();
            running = false;
        }

        @Override
        public void run() {
            // Each step moves the window by the change since the previous step and then reposts
            // itself. When the scroller is done, nothing more is posted.
            if (scroller.computeScrollOffset()) {
                int scrollerX = scroller.getCurrX();
                int scrollerY = scroller.getCurrY();
                int dx = scrollerX - lastFlingX;
                int dy = scrollerY - lastFlingY;
                view.moveBy(dx, dy);
                view.post(this);
                lastFlingX = scrollerX;
                lastFlingY = scrollerY;
            } else {
                view.removeCallbacks(this);
            }
        }
    }
}
