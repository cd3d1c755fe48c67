/*
 * Animates a draggable ball to the nearest screen edge and, after an idle period, slides it half
 * off that edge and dims it. snapToEdge picks the edge and starts a Scroller run. run is reposted
 * on each animation frame and feeds the Scroller's per-frame deltas into DragHost.moveBy. When a
 * snap ends, the auto-hide task is scheduled and SnapCallback fires; that task later starts a
 * shorter retreat scroll. Each new scroll first clears the pending frame and hide task through
 * stopAnimation, so only one animation runs at a time.
 */
package cn.m4399.operate.extension.fab;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

class EdgeSnapper implements Runnable {
    private static final int HIDE_DELAY_MS = 3000;
    private static final int SNAP_DURATION_MS = 100;

    private static final int LEFT_EDGE = 1;
    private static final int RIGHT_EDGE = 2;
    private static final int TOP_EDGE = 3;
    private static final int BOTTOM_EDGE = 4;

    private final Scroller scroller;
    private final DragHost host;
    private final SnapCallback callback;

    private int lastX;
    private int lastY;
    private boolean scrolling;
    /**
     * Edge of the last snap, read by retreatToEdge to pick the hide direction; it is the left edge
     * until the first snap.
     */
    private int edgeState = LEFT_EDGE;
    private boolean dismissed;

    /**
     * Hide ball when no user operations for 3s.
     */
    private final Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            retreatToEdge();
        }
    };

    EdgeSnapper(DragHost host, SnapCallback callback) {
        this.callback = callback;
        this.scroller = new Scroller(host.getContext(), new AccelerateDecelerateInterpolator());
        this.host = host;
    }

    private void restartAutoHide() {
        stopAnimation();

        host.postDelayed(autoHideTask, HIDE_DELAY_MS);
    }

    void snapToEdge() {
        host.setShowing(false);

        // The bands are the top and bottom sixths of the screen, judged by the ball's centre.
        // Example with h=1200 and diameter 100: sy=100 gives a centre of 150, which is below 200,
        // so the ball goes to the top, moving dy=-100 over max(31,100)=100 ms.
        int half = host.getDiameter() / 2;
        int sx = host.getDragX();
        int sy = host.getDragY();
        int w = host.getScreenWidth();
        int h = host.getScreenHeight();

        if (sy + half < h / 6) {
            // Top
            edgeState = TOP_EDGE;

            int dx = 0;
            if (sx < 0) {
                // x is clamped into 0..w-diameter so the ball stays fully visible along the top or
                // bottom edge.
                dx = 0 - sx;
            } else if (sx > w - half * 2) {
                dx = w - half * 2 - sx;
            }

            startScroll(dx, 0 - sy, computeDuration(sy));
        } else if (sy + half > 5 * h / 6) {
            // Bottom
            edgeState = BOTTOM_EDGE;

            int dx = 0;
            if (sx < 0) {
                dx = 0 - sx;
            } else if (sx > w - half * 2) {
                dx = w - half * 2 - sx;
            }

            startScroll(dx, h - half * 2 - sy, computeDuration(h - sy));
        } else {
            // In the middle band, the horizontal half that holds the ball's left coordinate picks
            // the side.
            if (sx < w / 2) {
                edgeState = LEFT_EDGE;
                startScroll(0 - sx, 0, computeDuration(sx));
            } else {
                edgeState = RIGHT_EDGE;
                startScroll(w - half * 2 - sx, 0, computeDuration(w - sx));
            }
        }
    }

    void stopAnimation() {
        host.removeCallbacks(autoHideTask);
        scroller.forceFinished(true);
        host.removeCallbacks(this);
    }

    void cancelPending() {
        stopAnimation();
        host.removeCallbacks(autoHideTask);
        dismissed = false;
    }

    @Override
    public void run() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            host.moveBy(x - lastX, y - lastY);
            host.postOnAnimation(this);

            lastX = x;
            lastY = y;
        } else {
            host.removeCallbacks(this);
            // scrolling is false only for the retreat scroll, so finishing a retreat neither
            // re-arms the hide timer nor fires the callback; it sets the host showing instead.
            if (scrolling) {
                restartAutoHide();

                callback.onSnapFinished();
            }

            host.notifyDragEnd();
            if (!scrolling) {
                host.setShowing(true);
            }
        }
    }

    private int computeDuration(int distance) {
        // The rate is 250 ms per 800 px, never under 100 ms: 1600 px takes 500 ms, and 200 px
        // would take 62 ms, so it is raised to 100.
        return Math.max((int) (Math.abs(distance) * 1.f / 800 * 250), SNAP_DURATION_MS);
    }

    private void startScroll(int dx, int dy, int duration) {
        if (!dismissed) {
            dismissed = true;
        }
        stopAnimation();
        scroller.startScroll(0, 0, dx, dy, duration);
        host.postOnAnimation(this);
        // The Scroller counts from (0,0), and run moves by differences from lastX/lastY, so both
        // restart at zero; the first frame runs later, after this reset.
        lastX = 0;
        lastY = 0;
        scrolling = true;
    }

    private void retreatToEdge() {
        // This is 70 percent of 255, which is 178 after integer division.
        host.setAlphaLevel(70 * 255 / 100);

        // The ball moves half a diameter past its edge, so half of it ends up off screen.
        int half = host.getDiameter() / 2;
        switch (edgeState) {
            case LEFT_EDGE:
                startScroll(0 - half, 0, SNAP_DURATION_MS);
                break;
            case RIGHT_EDGE:
                startScroll(half, 0, SNAP_DURATION_MS);
                break;
            case TOP_EDGE:
                startScroll(0, 0 - half, SNAP_DURATION_MS);
                break;
            case BOTTOM_EDGE:
                startScroll(0, half, SNAP_DURATION_MS);
                break;
        }

        // This is set after startScroll, which sets it true, so run treats this scroll as a
        // retreat.
        scrolling = false;
    }

    interface SnapCallback {
        void onSnapFinished();
    }
}
