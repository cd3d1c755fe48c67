/*
 * Relays one activity's lifecycle and its content view's layout changes to a single
 * LifecycleListener. attach stores the listener and registers for application-wide lifecycle
 * callbacks, which are then filtered down to the watched activity. detach, which also runs on
 * destroy, drops the listener and unregisters. A stop reports the activity as hidden and marks it
 * stopped, so the next resume can report it visible again. Layout changes are passed on as a size
 * while a listener is set and the activity is not finishing.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.NotchCompat;

class ActivityWatcher implements Application.ActivityLifecycleCallbacks,
        View.OnLayoutChangeListener {

    private final Activity activity;
    private final View contentView;

    private boolean watching;
    private boolean wasStopped;

    private LifecycleListener listener;

    ActivityWatcher(Activity activity) {
        this.activity = activity;
        contentView = activity.findViewById(android.R.id.content);

        // The layout listener is hooked up at construction, but onLayoutChange stays silent until
        // attach supplies a listener.
        contentView.addOnLayoutChangeListener(this);
    }

    void attach(LifecycleListener listener) {
        // The watching flag turns repeated attach calls into no-ops, so the first listener is
        // kept.
        if (watching) {
            return;
        }
        this.listener = listener;
        watching = true;

        contentView.addOnLayoutChangeListener(this);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (listener != null && activity == this.activity) {
            listener.onStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // wasStopped keeps a resume that follows a plain start from being reported; only a resume
        // after onActivityStopped counts as becoming visible again.
        if (!wasStopped) {
            return;
        }
        if (listener == null || activity != this.activity) {
            return;
        }
        wasStopped = false;
        listener.onVisibilityChanged(true, true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (listener == null || activity != this.activity) {
            return;
        }
        listener.onVisibilityChanged(false, true);
        wasStopped = true;
        listener.onStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (listener == null || activity != this.activity) {
            return;
        }
        listener.onDestroyed(activity);
        detach();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        if (listener == null || activity.isFinishing()) {
            return;
        }
        // With no notch the real width and height are reported. Otherwise right and bottom are
        // reported, which include the left and top offsets, so a view spanning 80 to 1080 reports
        // 1080 instead of 1000.
        if (NotchCompat.getNotchHeight() == 0) {
            listener.onSizeChanged(right - left, bottom - top);
        } else {
            listener.onSizeChanged(right, bottom);
        }
    }

    void detach() {
        if (!watching) {
            return;
        }
        watching = false;
        listener = null;

        contentView.removeOnLayoutChangeListener(this);
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    interface LifecycleListener extends SizeListener {

        void onStarted(Activity activity);

        void onStopped(Activity activity);

        void onDestroyed(Activity activity);

        void onVisibilityChanged(boolean visible, boolean fromLifecycle);
    }

    interface SizeListener {

        void onSizeChanged(int width, int height);
    }
}
