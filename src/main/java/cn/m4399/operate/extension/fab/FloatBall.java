/*
 * Overlay view of the floating ball, added to and removed from the WindowManager and driven by a
 * FabTouchHandler that calls back through the DragHost methods. Positions are held twice:
 * dragX/dragY may sit up to half a diameter off screen, while the layout params are clamped so the
 * window stays inside the usable size from WindowHelper. moveBy updates both and pushes the layout
 * only when the clamped position changed. The position persists as a fraction of the screen size,
 * and the DragHost notifications are relayed to a single FloatBallListener.
 */
package cn.m4399.operate.extension.fab;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.ResUtils;

import java.util.List;

class FloatBall extends FabView implements ActivityWatcher.SizeListener, DragHost {
    private final FabTouchHandler touchTracker = new FabTouchHandler(this);
    private final WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;

    /**
     * The usable size comes from WindowHelper.getUsableSize and is replaced only in onSizeChanged.
     */
    private int screenWidth;
    private int screenHeight;
    private int dragX;
    private int dragY;
    /**
     * Last layout position sent to the window, used to skip redundant updateViewLayout calls.
     */
    private int lastLayoutX;
    private int lastLayoutY;
    private boolean shown;
    private FloatBallListener listener;

    FloatBall(Context context, FabStyle style) {
        super(context, style);

        layoutParams = WindowHelper.createLayoutParams(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Pair<Integer, Integer> sizes = WindowHelper.getUsableSize(context);
        screenWidth = sizes.first;
        screenHeight = sizes.second;
    }

    /**
     * Reports the position to the listener's onDragged; it does not move the view.
     */
    @Override
    public void setPosition(int x, int y) {
        if (listener != null) {
            listener.onDragged(x, y);
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // Size changes are ignored when the ball is neither shown nor has a listener, or when the
        // size is unchanged.
        if ((shown || listener != null) && (w != screenWidth || h != screenHeight)) {
            ActivityManager am =
                    (ActivityManager) AccountManager
                            .getInstance()
                            .getActivity()
                            .getSystemService(Context.ACTIVITY_SERVICE);
            // Only the newest task is fetched. The new size is taken only if that task's top
            // activity has the class of the account's current activity, so size changes reported
            // while another screen is on top are dropped.
            List<ActivityManager.RunningTaskInfo> result = am.getRunningTasks(1);
            if (result != null && result.size() > 0) {
                ComponentName topAct = result.get(0).topActivity;
                if (topAct != null
                        && topAct.getClassName().equals(AccountManager.getInstance().getActivity().getClass().getName())) {
                    screenWidth = w;
                    screenHeight = h;

                    // onHold runs now and again 100 ms later on this thread's looper.
                    touchTracker.onHold();
                    Handler handler = new Handler(Looper.myLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            touchTracker.onHold();
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Forwards to the listener's onRemoved; like the other notify methods, it does nothing without
     * a listener.
     */
    @Override
    public void notifyDrag() {
        if (listener != null) {
            listener.onRemoved();
        }
    }

    @Override
    public int getDragY() {
        return dragY;
    }

    /**
     * EdgeSnapper.run calls this at the end of each scroll; it reaches the listener's onDragStart.
     */
    @Override
    public void notifyDragEnd() {
        if (listener != null) {
            listener.onDragStart();
        }
    }

    @Override
    public void notifyClick() {
        if (listener != null) {
            listener.onDragEnd();
        }
    }

    @Override
    public void notifyRemoved() {
        if (listener != null) {
            listener.onClick();
        }
    }

    void show() {
        // The view is added at most once while shown, and only while the account's activity is
        // alive; the touch handler's onHold runs either way.
        if (!shown && ActivityChecker.isAlive(AccountManager.getInstance().getActivity())) {
            shown = true;
            windowManager.addView(this, layoutParams);
        }
        touchTracker.onHold();
    }

    boolean isShowing() {
        return shown;
    }

    void resetTouch() {
        touchTracker.onHold();
    }

    void restorePosition() {
        // A value of -1 in both fields means nothing was saved or savePosition(true) cleared it,
        // so the ShowMode default placement is used. Otherwise the fractions are scaled to the
        // current size: 0.5 of a width of 1080 gives x=540.
        float xPercent = PrefsStore.openNamed(getClass().getName()).readFloat("pctX", -1f);
        float yPercent = PrefsStore.openNamed(getClass().getName()).readFloat("pctY", -1f);
        int x = (int) (screenWidth * xPercent);
        int y = (int) (screenHeight * yPercent);
        if (xPercent == -1 && yPercent == -1) {
            // 0: left middle, 1: bottom middle, 2: right middle, 3: top middle, else near the top left
            if (ShowMode.current.position == 0) {
                if (OperateCenter.getInstance().getConfig().isPortrait()) {
                    moveTo(0, (screenHeight - getDiameter()) / 2);
                } else {
                    moveTo(0, (screenHeight - getDiameter()) / 2 + NotchCompat.getNotchHeight());
                }
            } else if (ShowMode.current.position == 1) {
                moveTo((screenWidth - getDiameter()) / 2, screenHeight - getDiameter());
            } else if (ShowMode.current.position == 2) {
                moveTo(screenWidth - getDiameter(), (screenHeight - getDiameter()) / 2);
            } else if (ShowMode.current.position == 3) {
                if (OperateCenter.getInstance().getConfig().isPortrait()) {
                    moveTo((screenWidth - getDiameter()) / 2 + NotchCompat.getNotchHeight(), 0);
                } else {
                    moveTo((screenWidth - getDiameter()) / 2, 0);
                }
            } else {
                if (OperateCenter.getInstance().getConfig().isPortrait()) {
                    // The near-top-left spot is a seventh of the free span down in portrait, plus
                    // 6 dp, or a seventh across in landscape.
                    moveTo(0, (screenHeight - getDiameter()) / 7 + ResUtils.dpToPx(6f));
                } else {
                    moveTo((screenWidth - getDiameter()) / 7, 0);
                }
            }
        } else {
            moveTo(x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchTracker.onTouch(event);
    }

    private void moveTo(int x, int y) {
        // Example with width 1080 and diameter 100: x=-80 puts the window at 0 but keeps dragX at
        // -50; x=-30 gives window 0 and dragX -30; x=1100 gives window 980 and dragX 1030.
        WindowManager.LayoutParams params = this.layoutParams;
        dragX = params.x = x;
        dragY = params.y = y;

        int half = getDiameter() / 2;
        int diameter = getDiameter();
        if (x < 0) {
            this.layoutParams.x = 0;
        } else if (x > screenWidth - diameter) {
            this.layoutParams.x = screenWidth - diameter;
        }
        if (y < 0) {
            this.layoutParams.y = 0;
        } else if (y > screenHeight - diameter) {
            this.layoutParams.y = screenHeight - diameter;
        }

        if (x < 0 - half) {
            dragX = 0 - half;
        } else if (x > screenWidth - half) {
            dragX = screenWidth - half;
        }

        if (y < 0 - half) {
            dragY = 0 - half;
        } else if (y > screenHeight - half) {
            dragY = screenHeight - half;
        }
    }

    @Override
    public void moveBy(int dx, int dy) {
        // Moves are ignored while the view is not shown, so a scroll still running after hide
        // leaves the stored position unchanged.
        if (shown) {
            dragX += dx;
            dragY += dy;
            moveTo(dragX, dragY);
            // The touch handler derives a direction and tilt values from the new position, and
            // these are passed on to updateProgress.
            touchTracker.updateTilt(dragX, dragY);
            direction = touchTracker.direction;
            updateProgress(touchTracker.tiltDegrees, touchTracker.tiltRatio);

            if (lastLayoutX != layoutParams.x || lastLayoutY != layoutParams.y) {
                lastLayoutX = layoutParams.x;
                lastLayoutY = layoutParams.y;
                try {
                    // Layout failures are printed and swallowed, so a drag frame never throws.
                    windowManager.updateViewLayout(this, layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void setShowing(boolean showing) {
        setHighlighted(showing);
    }

    void setTouchEnabled(boolean enabled) {
        touchTracker.setDragging(enabled);
    }

    /**
     * keepListener lets a later show keep reporting to the same listener; otherwise the listener
     * is dropped along with the view. resumeIdle runs before the view is removed.
     */
    void hide(boolean keepListener) {
        if (shown) {
            touchTracker.resumeIdle();
            shown = false;

            if (!keepListener) {
                listener = null;
            }

            try {
                windowManager.removeViewImmediate(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** Stops the snap and auto-hide and drops the listener, attached or not. */
    void release() {
        touchTracker.resumeIdle();
        listener = null;
    }

    void savePosition(boolean reset) {
        // This stores the clamped window position, not dragX/dragY, so a ball parked half off
        // screen is restored at the edge. Example: x=540 with a width of 1080 is saved as 0.5.
        // reset writes -1, which restorePosition reads as no saved position.
        float percentX = ((float) layoutParams.x / (float) screenWidth);
        float percentY = ((float) layoutParams.y / (float) screenHeight);
        PrefsStore
                .openNamed(getClass().getName())
                .putFloatValue("pctX", reset ? -1f : percentX)
                .apply();
        PrefsStore
                .openNamed(getClass().getName())
                .putFloatValue("pctY", reset ? -1f : percentY)
                .apply();
    }

    @Override
    public int getDragX() {
        return dragX;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Forwards to the listener's onVisibilityChanged.
     */
    @Override
    public void setDragging(boolean dragging) {
        if (listener != null) {
            listener.onVisibilityChanged(dragging);
        }
    }

    @Override
    public void setAlphaLevel(int alpha) {
        setAlpha(alpha);
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    void setListener(FloatBallListener listener) {
        this.listener = listener;
    }

    public interface FloatBallListener {
        void onDragged(int x, int y);

        void onVisibilityChanged(boolean visible);

        void onDragStart();

        void onDragEnd();

        void onRemoved();

        void onClick();
    }
}
