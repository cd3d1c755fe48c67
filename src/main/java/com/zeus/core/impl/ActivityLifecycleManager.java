/*
 * A single shared instance fans each activity callback out to its listeners: the host forwards an
 * event to it, and dispatch walks the list and calls the same method on each listener in turn.
 * Listeners join through addActivityLifecycleListener, which ignores null and any listener already
 * present, so each one gets an event only once. ServiceManager is added this way during
 * ZeusSDK.init. onBackPressed is the one event whose answers are combined instead of dropped.
 */
package com.zeus.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.zeus.core.impl.base.lifecycle.IActivityLifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the game activity's events to every registered listener, in the order they were added.
 */
public class ActivityLifecycleManager implements IActivityLifecycle {

    /**
     * Wraps one event call, so dispatch can apply it to each listener without a separate loop for
     * every method.
     */
    private interface Event {
        void send(IActivityLifecycle listener);
    }

    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();
    /**
     * Copy-on-write, so a listener added while an event is being sent does not break the loop;
     * that pass still sees the list as it was when it began.
     */
    private final List<IActivityLifecycle> mListeners = new CopyOnWriteArrayList<>();

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    public void addActivityLifecycleListener(IActivityLifecycle listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    private void dispatch(Event event) {
        for (IActivityLifecycle listener : mListeners) {
            event.send(listener);
        }
    }

    @Override
    public void onCreate(final Activity activity) {
        dispatch(l -> l.onCreate(activity));
    }

    @Override
    public void onStart() {
        dispatch(IActivityLifecycle::onStart);
    }

    @Override
    public void onResume() {
        dispatch(IActivityLifecycle::onResume);
    }

    @Override
    public void onPause() {
        dispatch(IActivityLifecycle::onPause);
    }

    @Override
    public void onStop() {
        dispatch(IActivityLifecycle::onStop);
    }

    @Override
    public void onDestroy() {
        dispatch(IActivityLifecycle::onDestroy);
    }

    @Override
    public void onRestart() {
        dispatch(IActivityLifecycle::onRestart);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        dispatch(l -> l.onNewIntent(intent));
    }

    /**
     * True when some listener handled the back key.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        for (IActivityLifecycle listener : mListeners) {
            // Non-short-circuit OR, so every listener is still called after one returns true; for
            // answers false, true, false, all three run and the result is true.
            handled |= listener.onBackPressed();
        }
        return handled;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        dispatch(l -> l.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        dispatch(l -> l.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        dispatch(l -> l.onConfigurationChanged(newConfig));
    }
}
