/*
 * Floating overlay view that adds itself to the window manager using params from
 * WindowParamsFactory, and moves by rewriting the x and y of those params. TouchHandler turns
 * touches into moveBy calls and edge flings, and turns a tap into moveToEdge. The tap's result
 * code and message go to the SuspensionListener as an action and a value.
 */
package cn.m4399.operate.video.record.sus;

import android.content.Context;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.m4399.operate.extension.fab.WindowHelper;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

/**
 * The floating overlay window of the recorder.
 */
class SuspensionWindow extends SuspensionView implements FloatWindowBase {
    /**
     * Guards addView and removeViewImmediate, so each runs at most once per attach/detach pair.
     */
    private boolean attached;
    private final WindowManager windowManager;
    private final TouchHandler touchHandler = new TouchHandler(this);
    private final WindowManager.LayoutParams layoutParams = WindowParamsFactory.createParams();

    private SuspensionListener listener;
    private int x;
    private int y;
    private int lastX;
    private int lastY;
    private int screenWidth;
    private int screenHeight;

    SuspensionWindow(Context context, CaptureType captureType, boolean showPadding) {
        super(context, captureType, showPadding);
        // If the service is missing, the constructor returns early: the screen size stays 0 and no
        // state is set.
        if ((windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE)) == null) {
            return;
        }
        Pair<Integer, Integer> size = WindowHelper.getUsableSize(context);
        screenWidth = size.first;
        screenHeight = size.second;

        if (showPadding) {
            setRecordingState();
        } else {
            initIdleState();
        }
    }

    @Override
    public int getWindowX() {
        return x;
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getWindowY() {
        return y;
    }

    void attach() {
        if (!attached) {
            attached = true;
            windowManager.addView(this, layoutParams);
        }
        // Runs on every call, even when the window is already attached, so each attach flings the
        // window to an edge.
        touchHandler.startFling();
    }

    void detach() {
        if (!attached) {
            return;
        }
        touchHandler.stopFling();
        attached = false;
        try {
            windowManager.removeViewImmediate(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    boolean isAttached() {
        return attached;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        listener.onTouched();

        return touchHandler.onTouchEvent(event);
    }

    private void setPosition(int x, int y) {
        // Only the tracked y is clamped to the range 0 to screenHeight minus height; x and
        // layoutParams keep the requested values. Example: with screen height 1000, view height
        // 100 and a requested y of 950, this.y becomes 900 while layoutParams.y stays 950.
        this.x = layoutParams.x = x;
        this.y = layoutParams.y = y;

        if (this.y < 0) {
            this.y = 0;
        } else if (this.y > screenHeight - this.getHeight()) {
            this.y = screenHeight - this.getHeight();
        }
    }

    @Override
    public void moveBy(int dx, int dy) {
        if (!attached) {
            return;
        }
        setPosition(x + dx, y + dy);
        // updateViewLayout is called only when the applied position changed, so zero-size steps of
        // a drag or fling skip it.
        if (lastX != layoutParams.x || lastY != layoutParams.y) {
            lastX = layoutParams.x;
            lastY = layoutParams.y;
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void moveToEdge(int offsetX) {
        // offsetX is the tap position computed by TouchHandler. onTapped's result is dropped if
        // detach has already cleared the listener.
        onTapped(offsetX, new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> r) {
                if (listener != null) {
                    listener.onResult(r.code(), r.message());
                }
            }
        });
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    void setListener(SuspensionListener listener) {
        this.listener = listener;
    }

    public interface SuspensionListener {
        void onTouched();

        void onResult(int action, String data);
    }
}
